package com.garnovo.yqp.model;

/**
 * Reply of "certification_status". certification_status is a bit mask (see StatusManager).
 */
public class CertificationStatusModel {

    private int certification_status;
    private String failure_reason;

    public int getCertification_status() {
        return certification_status;
    }

    public String getFailure_reason() {
        return failure_reason;
    }
}
