/*
 * Id-and-name pair for a violation type, plus a static list for the whole process that
 * AppSettings.getViolationTypes clears and refills from stored JSON.
 */
package com.pridalor.nativ.framework.model;

import java.util.ArrayList;

/**
 * model class for violation type
 */
public class ViolationType {
    private String typeId;
    private String typeName;
    /**
     * Created by the first addViolationType, so getViolationTypes returns null before that;
     * clearing empties it in place, and duplicates are found with the inherited equals, so only
     * the same instance is skipped.
     */
    private static ArrayList<ViolationType> violationTypes;
    public ViolationType() {
    }

    public ViolationType(String typeId, String typeName) {
        this.typeId = typeId;
        this.typeName = typeName;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public static void addViolationType(ViolationType type) {
        if(violationTypes == null) {
            violationTypes = new ArrayList<>();
        }

        if(!violationTypes.contains(type)) {
            violationTypes.add(type);
        }
    }

    public static ArrayList<ViolationType> getViolationTypes() {
        return violationTypes;
    }

    public static void clearViolationTypes() {
        if(violationTypes != null) {
            violationTypes.clear();
        }
    }


}
