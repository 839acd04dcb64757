package com.dalvavex.obst.utilities;

/**
 * The lookups of the add-lead screen.
 */
public enum TYPES {
    PRODUCT,
    STATE,
    CITY,
    BRANCH,
    PERSON
}
