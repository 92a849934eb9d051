/*
 * Holds a title and a first-category name as private fields with no accessors.
 */
package com.quasator.icc.download.bean;

public class TaskQueryParams {

    private String title;
    
    private String firstCategoryName;
    
}
