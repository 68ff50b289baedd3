// Stand-in for the SMS gateway of the form platform's message service: prints the message it would send.
package kd.bos.message;

import kd.bos.host.FormRuntime;

public class SmsGateway {

    public static void send(String phone, String content) {
        FormRuntime.log("sms to " + phone + ": " + content);
    }
}
