/*
 * Holds a map node's identifiers, type, label and coordinates, both raw and normalized, all stored
 * as strings.
 */
package com.meldavo.database;

public class Nodes {
    public String _id;
    public String uuid;
    public String annotationUuid;
    public String nodeType;
    public String locationUuid;
    public String label;
    public String x;
    public String y;
    public String xNormalized;
    public String yNormalized;
}
