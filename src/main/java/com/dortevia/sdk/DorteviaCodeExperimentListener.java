/*
 * Callback interface for experiment changes: one bare update notice and two calls that pass a map.
 */
package com.dortevia.sdk;

import java.util.Map;

public interface DorteviaCodeExperimentListener {

    void experimentUpdated();

    void experimentVariation(String experimentName, Map<String,Object> map);

    void baselineVariation(Map<String,Object> map);
}
