package com.bradalia.luna.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A house of the user's account and the locks in it.
 */
public class House {

    /** A thermostat reading of the house's Nest structure. */
    public static class NestTemperature {
        public String name;
        public double temperature;
    }

    public String id;
    public String name;
    public List<Lock> locks = new ArrayList<>();

    public String getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Lock> getLocks() {
        return locks;
    }
}
