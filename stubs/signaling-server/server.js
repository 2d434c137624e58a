// Stand-in for the signaling server the device app talks to (config key singnlingServer).
// socket.io 4 with allowEIO3, so the app's io.socket:socket.io-client 1.0.2 (EIO 3) can connect
// over websocket. It emits `id` on connection, acks `registerDevice` with {resultCode} (1000 by
// default) and `heartbeat` with the number 1000, acks any other event that asks for an ack, and
// logs every event received and sent. Commands on stdin, one per line:
//   check [from]                          message {dataType:7, from}        (remote device check)
//   rtc [cmd] [from] [roomId] [streamId]  message {dataType:5, from, data}  (live video; cmd start|stop|switchCam)
//   ask [requestId]                       ask {requestId}                   (expects reply {time, requestId})
//   message <json> | emit <event> <json>  any message / any event
//   register-code <n>                     resultCode for later registerDevice acks
//   heartbeat-ack on|off                  whether heartbeats are acked
//   kick                                  disconnect every client from the server side
//   clients                               list connected sockets
// Usage: node server.js [--port 9092] [--host 127.0.0.1]   (--port 0 picks a free port)
'use strict';

const http = require('http');
const readline = require('readline');
const { Server } = require('socket.io');

function arg(name, def) {
  const i = process.argv.indexOf(name);
  return i > 0 && i + 1 < process.argv.length ? process.argv[i + 1] : def;
}

const host = arg('--host', '127.0.0.1');
const port = parseInt(arg('--port', '9092'), 10);
let registerCode = 1000;
let heartbeatAck = true;
let askCounter = 0;

function log(dir, sid, event, args) {
  const text = args.map((a) => (typeof a === 'string' ? a : JSON.stringify(a))).join(' ');
  console.log(`${new Date().toISOString()} ${dir} ${sid} ${event} ${text}`);
}

const httpServer = http.createServer();
const io = new Server(httpServer, { allowEIO3: true, transports: ['websocket', 'polling'] });

function send(event, payload) {
  for (const [, socket] of io.of('/').sockets) {
    log('<<', socket.id, event, [payload]);
    socket.emit(event, payload);
  }
  if (io.of('/').sockets.size === 0) console.log(`no client for ${event}`);
}

io.on('connection', (socket) => {
  console.log(`${new Date().toISOString()} connect ${socket.id} EIO=${socket.conn.protocol} transport=${socket.conn.transport.name}`);
  socket.onAny((event, ...args) => {
    const ack = typeof args[args.length - 1] === 'function' ? args.pop() : null;
    log('>>', socket.id, event, args);
    if (!ack) return;
    let answer;
    if (event === 'registerDevice') {
      socket.data.deviceId = args[0] && args[0].deviceId;
      answer = { resultCode: registerCode };
    } else if (event === 'heartbeat') {
      if (!heartbeatAck) {
        console.log(`${new Date().toISOString()} -- ${socket.id} heartbeat not acked`);
        return;
      }
      answer = 1000;
    } else {
      answer = { resultCode: 1000 };
    }
    log('<<', socket.id, `ack(${event})`, [answer]);
    ack(answer);
  });
  socket.on('disconnect', (reason) => console.log(`${new Date().toISOString()} disconnect ${socket.id} ${reason}`));
  const id = { connectId: socket.id };
  log('<<', socket.id, 'id', [id]);
  socket.emit('id', id);
});

function command(line) {
  const parts = line.trim().split(/\s+/);
  const cmd = parts[0];
  const rest = line.trim().slice(cmd.length).trim();
  try {
    switch (cmd) {
      case '':
        break;
      case 'check':
        send('message', { dataType: 7, from: parts[1] || 'u1' });
        break;
      case 'rtc': {
        const data = { cmd: parts[1] || 'start' };
        if (parts[3]) data.roomId = parts[3];
        if (parts[4]) data.streamId = parts[4];
        send('message', { dataType: 5, from: parts[2] || 'u1', data });
        break;
      }
      case 'ask':
        send('ask', { requestId: parts[1] || `r${++askCounter}` });
        break;
      case 'message':
        send('message', JSON.parse(rest));
        break;
      case 'emit':
        send(parts[1], JSON.parse(rest.slice(parts[1].length).trim() || '{}'));
        break;
      case 'register-code':
        registerCode = parseInt(parts[1], 10);
        console.log(`registerDevice ack resultCode now ${registerCode}`);
        break;
      case 'heartbeat-ack':
        heartbeatAck = parts[1] !== 'off';
        console.log(`heartbeat ack ${heartbeatAck ? 'on' : 'off'}`);
        break;
      case 'kick':
        io.disconnectSockets(true);
        break;
      case 'clients':
        for (const [sid, s] of io.of('/').sockets) console.log(`client ${sid} device ${s.data.deviceId}`);
        break;
      default:
        console.log(`unknown command: ${line}`);
    }
  } catch (e) {
    console.log(`command failed: ${e.message}`);
  }
}

httpServer.listen(port, host, () => {
  console.log(`signaling stand-in listening on http://${host}:${httpServer.address().port}`);
  readline.createInterface({ input: process.stdin }).on('line', command);
});
