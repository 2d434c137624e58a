/*
 * Receives socket events and routes JSON messages by their integer dataType field to handlers that
 * report to the SignalingEvent given at construction. An exception arriving as the first argument,
 * or a plain string, is only logged. Only NORMAL_MESSAGE and RTC_INIT have handlers, so messages
 * of any other type are logged as unhandled. Init messages are passed whole, while the other
 * handled type receives only its nested "data" object.
 */
package com.ym.weltero.zmx.module.webrtc.webrtcclient;

import android.text.TextUtils;
import android.util.SparseArray;

import com.ym.weltero.common.log.manager.LogHelper;

import io.socket.emitter.Emitter;

import org.json.JSONObject;

/**
 * 消息处理器
 *
 */

public class MessageDispatcher implements Emitter.Listener {
    private SignalingEvent mEvents;
    /**
     * Keyed by MessageType.getType() values and filled once in the constructor.
     */
    private SparseArray<MessageHandler> mMessageHandlers = new SparseArray<>();

    public MessageDispatcher (SignalingEvent mEvents) {
        this.mEvents = mEvents;
        mMessageHandlers.put(MessageType.NORMAL_MESSAGE.getType(), new NormalMessageHandler());
        mMessageHandlers.put(MessageType.RTC_INIT.getType(), new InitHandler());
    }

    @Override
    public void call(Object... args) {
        // Only args[0] is inspected; any further arguments are ignored.
        if (args == null || args.length <= 0) {
            return;
        }

        if (args[0] instanceof  Exception) {
            LogHelper.getInstance().d("rtcTag", ((Exception)args[0]).getMessage());
            ((Exception)args[0]).printStackTrace();
            return;
        }

        try {
            if (args[0] instanceof JSONObject) {
                //消息处理
                JSONObject message = (JSONObject) args[0];
                LogHelper.getInstance().d("rtcTag", "Origin Message String : " + message.toString());
                // A missing or non-numeric dataType yields -1 and stops processing here, before
                // any handler lookup.
                int messageType = message.optInt("dataType", -1);
                if (messageType < 0) {
                    LogHelper.getInstance().d("rtcTag", "no message handler to handler this message!type is " + messageType);
                    return;
                }
                MessageHandler messageHandler = mMessageHandlers.get(messageType);
                if (messageHandler != null) {
                    // RTC_INIT handling reads top-level fields such as "from", so it gets the
                    // whole message instead of the "data" payload.
                    if (message.optInt("dataType", 1) == MessageType.RTC_INIT.getType()) {
                        messageHandler.handlerMessage(mEvents, message);
                        return;
                    }
                    // Other types carry their content under "data"; if that value is missing or is
                    // not an object, the message is dropped.
                    JSONObject jsonData = message.optJSONObject("data");
                    if (jsonData == null) {
                        LogHelper.getInstance().d("rtcTag", "empty data ,dataType is " + message.optInt("dataType", 1));
                        return;
                    }
                    messageHandler.handlerMessage(mEvents, jsonData);
                } else {
                    LogHelper.getInstance().d("rtcTag", "no message handler to handler this message!");
                }
            } else if (args[0] instanceof String){
                String message = (String) args[0];
                LogHelper.getInstance().d("rtcTag", "message:" + message);
            } else {
                LogHelper.getInstance().d("rtcTag", "error message type!!");
            }
        } catch (Exception e) {
            LogHelper.getInstance().d("rtcTag", "handler message error!!" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Only logs the payload; it never calls the SignalingEvent.
     */
    private class NormalMessageHandler implements  MessageHandler {

        @Override
        public void handlerMessage(SignalingEvent event, JSONObject data) {
            LogHelper.getInstance().d("rtcTag", "NormalMessageHandler:" + data.toString());
        }
    }

    /**
     * Records the sender and forwards the message, but an empty or absent "from" stops both calls.
     * setRemoteId runs first, so the remote id is already set when onReveiverInitMessage sees the
     * message. It uses the dispatcher's mEvents, which is the same object call() passes in.
     */
    private class InitHandler implements  MessageHandler {

        @Override
        public void handlerMessage(SignalingEvent event, JSONObject message) {
            String from = message.optString("from", "");
            if (TextUtils.isEmpty(from)) {
                LogHelper.getInstance().d("rtcTag", "init message handler,but from is null or empty");
                return;
            }
            mEvents.setRemoteId(from);
            mEvents.onReveiverInitMessage(message);
        }
    }

    /**
     * The int values are the dataType codes read from incoming messages. RTC_OFFER, RTC_ANSWER,
     * RTC_CANDIDATE and RTC_REMOVE_CANDIDATE have no handler registered here.
     */
    public enum MessageType {
        NORMAL_MESSAGE(1),
        RTC_OFFER(2),
        RTC_ANSWER(3),
        RTC_CANDIDATE(4),
        RTC_INIT(5),
        RTC_REMOVE_CANDIDATE(6);

        private int type;

        MessageType(int i) {
            type = i;
        }

        public int getType() {
            return type;
        }
    }

    private interface MessageHandler {
        void handlerMessage(SignalingEvent event, JSONObject message);
    }
}
