package com.belmedor.pay;

/**
 * The order that an app hands to the payers; amount is the amount text that the pay backend
 * expects.
 */
public class Piggy5Order {

    private String subject;

    private String body;

    private String amount;

    private String mchOrderNo;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getMchOrderNo() {
        return mchOrderNo;
    }

    public void setMchOrderNo(String mchOrderNo) {
        this.mchOrderNo = mchOrderNo;
    }
}
