package com.pridalor.nativ.framework.model;

/**
 * Request body of the mail-check operation. No caller sends it, so it has no fields; Gson writes
 * it as {}.
 */
public class MailCheckRequest {

}
