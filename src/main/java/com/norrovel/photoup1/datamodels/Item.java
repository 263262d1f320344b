/*
 * Lets list rows report whether they are section headers or plain entries.
 */
package com.norrovel.photoup1.datamodels;

public interface Item {
    public boolean isSection();
}
