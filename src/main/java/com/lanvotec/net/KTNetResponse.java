package com.lanvotec.net;

/** An HTTP reply: its status code, 0 when no reply came. */
public class KTNetResponse {
    /**
     * Stays 0 when connecting or sending failed before a status came.
     */
    public int statusCode;
}
