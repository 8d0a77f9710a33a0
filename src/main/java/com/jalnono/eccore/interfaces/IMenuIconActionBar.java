/*
 * Serializable callback with a single no-argument method for a menu click.
 */
package com.jalnono.eccore.interfaces;

import java.io.Serializable;

public interface IMenuIconActionBar extends Serializable {
    void onMenuClicked();
}
