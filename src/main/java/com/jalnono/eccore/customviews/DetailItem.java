/*
 * Plain holder for a text, a resource id and a numeric id; getContent returns the text, and only
 * the resource id can change after construction.
 */
package com.jalnono.eccore.customviews;

public class DetailItem {

    String buttonText;
    int buttonResource;
    int id;

    public DetailItem(String buttonText, int resource, int id){
        this.buttonResource = resource;
        this.buttonText = buttonText;
        this.id = id;
    }

    public int getIdDetail(){
        return this.id;
    }

    public String getContent(){
        return this.buttonText;
    }

    public int getButtonResource(){
        return this.buttonResource;
    }

    public void setButtonResource(int buttonResource) {
        this.buttonResource = buttonResource;
    }
}
