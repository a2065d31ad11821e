/*
 * Stand-in for Cling's org.fourthline.cling.model.meta.ModelDetails (Cling is served by no
 * registry): only the members the app calls.
 */
package org.fourthline.cling.model.meta;

public class ModelDetails {

    private final String modelName;
    private final String modelNumber;

    public ModelDetails(String modelName, String modelNumber) {
        this.modelName = modelName;
        this.modelNumber = modelNumber;
    }

    public String getModelName() {
        return modelName;
    }

    public String getModelNumber() {
        return modelNumber;
    }
}
