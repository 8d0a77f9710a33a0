package com.jalnono.eccore.model;

import java.io.Serializable;

/**
 * Gson body of the have_*_survey replies: whether the survey is shown.
 */
public class Survey implements Serializable {

    String show_survey;

    public Survey() {
    }

    public String getShowSurvey() {
        return show_survey;
    }
}
