/*
 * Declares nothing of its own and only exposes the inherited AppConfig flags.
 */
package com.jalnono.ecstaticresources;

public  class BrandingResources extends AppConfig {

}
