package model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * A state with its cities, as the city picker lists them.
 */
public class CityGroup {

    @SerializedName("name") private String name;
    @SerializedName("cities") private List<City> cities;

    public String getName() {
        return name;
    }

    public List<City> getCities() {
        return cities;
    }
}
