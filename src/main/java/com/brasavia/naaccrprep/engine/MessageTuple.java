package com.brasavia.naaccrprep.engine;

import com.brasavia.naaccrprep.shared.GuiConstants;

/**
 * A progress message and how it is to be written to the log; passed from the workers to the event
 * thread.
 */
public final class MessageTuple {

    private final String _message;
    private final GuiConstants.MessageType _messageType;

    /**
     * A message and its type.
     */
    public MessageTuple(String message, GuiConstants.MessageType messageType) {
        _message = message;
        _messageType = messageType;
    }

    /**
     * The message text.
     */
    public String getMessage() {
        return _message;
    }

    /**
     * How the message is written to the log.
     */
    public GuiConstants.MessageType getMessageType() {
        return _messageType;
    }
}
