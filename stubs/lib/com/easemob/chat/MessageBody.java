// Stands in for the chat SDK (a thin client of the stub server's chat service).
package com.easemob.chat;

/**
 * Content of a message; callers cast it to the body of the message's type.
 */
public abstract class MessageBody {
}
