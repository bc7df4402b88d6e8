/*
 * A unit of work, run through its single no-argument execute method.
 */
package com.up.ads.adunit.model;

public interface AdTask {
    public void execute();
}
