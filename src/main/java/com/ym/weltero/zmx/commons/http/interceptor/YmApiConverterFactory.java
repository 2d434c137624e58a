/*
 * Retrofit converter factory that turns a response body into the BaseResponse subclass named as
 * the call's return type. It fills in the success flag, code, message and raw data text from the
 * envelope. The factory hands out one ResponseConverter per matching type; the converter does all
 * the parsing and closes the body on every path.
 */
package com.ym.weltero.zmx.commons.http.interceptor;

import com.ym.weltero.zmx.commons.http.callback.ResultCode;
import com.ym.weltero.zmx.commons.http.httprespone.BaseResponse;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Reads the platform API envelope {"code":200,"message":"...","data":...} into a BaseResponse
 * subclass. code 200 is success; data goes to setResponseResult as raw JSON text (an array or
 * object) or as the string itself.
 */
public class YmApiConverterFactory extends Converter.Factory {

    public static final String KEY_CODE = "code";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_DATA = "data";

    public static YmApiConverterFactory create() {
        return new YmApiConverterFactory();
    }

    private YmApiConverterFactory() {
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Generic types, and types that are not BaseResponse subclasses, return null so Retrofit
        // asks the next converter factory.
        if (!(type instanceof Class) || !BaseResponse.class.isAssignableFrom((Class<?>) type)) {
            return null;
        }
        return new ResponseConverter((Class<?>) type);
    }

    private static final class ResponseConverter implements Converter<ResponseBody, Object> {
        private final Class<?> mClass;

        ResponseConverter(Class<?> clazz) {
            mClass = clazz;
        }

        @Override
        public Object convert(ResponseBody value) throws IOException {
            try {
                String body = value.string();
                JSONObject json = new JSONObject(body);
                // The subclass needs a no-argument constructor that can be called here; otherwise
                // the reflection error is wrapped in an IOException below.
                BaseResponse response = (BaseResponse) mClass.getDeclaredConstructor().newInstance();
                String code = json.optString(KEY_CODE);
                // optString turns a numeric 200 into "200", so both 200 and "200" count as
                // success.
                response.setResponseCode(String.valueOf(ResultCode.CODE_200).equals(code));
                response.setCode(code);
                response.setResponseMessage(json.optString(KEY_MESSAGE));
                Object data = json.opt(KEY_DATA);
                // A missing or JSON-null data leaves the result unset. Numbers and booleans are
                // passed on as their text.
                if (data != null && data != JSONObject.NULL) {
                    response.setResponseResult(data.toString());
                }
                return response;
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                // JSON and reflection errors are wrapped so Retrofit reports them as an I/O
                // failure, while real IOExceptions pass through unchanged.
                throw new IOException("bad api response: " + e, e);
            } finally {
                value.close();
            }
        }
    }
}
