package com.jalnetix.jalnetix.bus.predictions;

/**
 * Plain holder for one bulletin's name, subject, detail, priority and error text. Every field is
 * public and stays null until its setter is called.
 */
public class BulletinResults {
    public String name;
    public String subject;
    public String detail;
    public String priority;
    public String error;

    public String getSbDetail() {
            return detail;
    }

    public String getSbError() {
            return error;
    }

    public String getSbName() {
            return name;
    }

    public String getSbPriority() {
            return priority;
    }

    public String getSbSubject() {
            return subject;
    }

    public void setSbDetail(String d) {
            this.detail = d;
    }

    public void setSbError(String e) {
            this.error = e;
    }

    public void setSbName(String n) {
            this.name = n;
    }

    public void setSbPriority(String p) {
            this.priority = p;
    }

    public void setSbSubject(String s) {
            this.subject = s;
    }
}
