package com.yunos.tv.kernel.model.fullsearch;

/**
 * The definitions a playing client offers (from its getSceneInfo "definition") and the current one.
 */
public class DefinitionInfo {
    private String definition;
    private String index;

    public String getDefinition() {
        return definition;
    }

    public void setDefinition(String definition) {
        this.definition = definition;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }
}
