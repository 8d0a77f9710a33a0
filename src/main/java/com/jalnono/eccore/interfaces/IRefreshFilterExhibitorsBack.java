/*
 * Empty serializable marker type that declares no methods of its own.
 */
package com.jalnono.eccore.interfaces;

import java.io.Serializable;

public interface IRefreshFilterExhibitorsBack extends Serializable{

}
