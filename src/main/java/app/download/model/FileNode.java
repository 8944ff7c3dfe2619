/*
 * Plain holder for one entry of a collapsible file tree: depth level, sort order, the expanded,
 * selected and hidden flags, a path and a display label. It has no logic of its own; whoever
 * builds the tree sets these fields and reads them back when listing or toggling entries.
 */
package app.download.model;

public class FileNode {
    public int level;
    public int sortOrder;
    public boolean expanded;
    public boolean selected;
    public String path;
    public String label;
    public boolean hidden;

    public int getSortOrder() {
        return sortOrder;
    }

    public int getLevel() {
        return level;
    }

    public String getPath() {
        return path;
    }

    public String getLabel() {
        return label;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setExpanded(boolean isExpanded) {
        this.expanded = isExpanded;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setSize(long size) {

    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTitle(String title) {

    }
    public void setLabel(String label) {
        this.label = label;
    }
}
