/*
 * Joins two strings into a new StringBuilder the caller can keep appending to.
 */
package net.obrevan.ekyc;

public abstract class StringAppender
{
    public static StringBuilder concat(String a ,String b){
        return new StringBuilder().append(a).append(b);
    }
}
