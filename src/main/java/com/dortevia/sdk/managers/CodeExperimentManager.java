/*
 * Keeps one shared map from variable name to code experiment listener; callers register a listener
 * under a name, and a later update for that name calls that listener.
 */
package com.dortevia.sdk.managers;

import com.dortevia.sdk.DorteviaCodeExperimentListener;

import java.util.HashMap;

/**
 * Keeps code experiment listeners by name and notifies them when their experiment is updated.
 */
public class CodeExperimentManager {
    /**
     * One listener per name: adding again under the same name replaces the earlier listener.
     */
    private HashMap<String, DorteviaCodeExperimentListener> listeners = new HashMap<String, DorteviaCodeExperimentListener>();
    private static final CodeExperimentManager instance = new CodeExperimentManager();

    public static CodeExperimentManager getInstance() {
        return instance;
    }

    private CodeExperimentManager(){}

    public void addListener(String variableName, DorteviaCodeExperimentListener listener) {
        listeners.put(variableName, listener);
    }

    public void notifyExperimentUpdated(String variableName) {
        // A name with no registered listener is ignored.
        if (listeners.containsKey(variableName)) {
            DorteviaCodeExperimentListener listener = listeners.get(variableName);
            listener.experimentUpdated();
        }
    }
}
