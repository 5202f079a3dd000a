/*
 * Holds one service bulletin's name, subject, detail, priority and error text as plain strings.
 */
package com.jalnetix.jalnetix.bus.predictions;

public class BulletinResults {
    public String name;
    public String subject;
    public String detail;
    public String priority;
    public String error;

    /**
     * Each getter returns its field as last set, or null if its Sb setter was never called.
     */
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

    public void setSbDetail(String detail) {
            this.detail = detail;
    }

    public void setSbError(String error) {
            this.error = error;
    }

    public void setSbName(String name) {
            this.name = name;
    }

    public void setSbPriority(String priority) {
            this.priority = priority;
    }

    public void setSbSubject(String subject) {
            this.subject = subject;
    }
}
