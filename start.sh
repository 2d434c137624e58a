#!/usr/bin/env bash
# The start: builds the app and runs it under Robolectric (the device's host here); commands on
# standard input play the device's part (see README, "Run the app").
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/test.classpath -Dmdep.includeScope=test >&2
exec java -Drobolectric.usePreinstrumentedJars=false -Djava.library.path=target/native \
    -cp "target/test-classes:target/classes:$(cat target/test.classpath)" \
    com.ym.weltero.zmx.start.AppRunner
