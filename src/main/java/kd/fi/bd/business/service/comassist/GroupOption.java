/*
 * Which common-dimension group to read: COMMON, the group shared by the book's dimensions.
 */
package kd.fi.bd.business.service.comassist;

public enum GroupOption {
    COMMON
}
