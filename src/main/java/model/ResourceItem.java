package model;

/** A resource the app keeps as a local file (localPath) once it has it. */
public class ResourceItem {
    public String localPath;
}
