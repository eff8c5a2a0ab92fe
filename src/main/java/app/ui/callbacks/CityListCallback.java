/*
 * Adds the loaded city groups to the city activity's state list and rebuilds its flat display
 * list, with each group followed by its cities, then redraws the list.
 */
package app.ui.callbacks;

import model.CityGroup;
import app.network.ApiResult;
import app.network.ResultCallback;
import com.ralmevan.geclassifiedkit.ui.CityActivity;

import java.util.List;

public class CityListCallback implements ResultCallback {
    public final CityActivity activity;

    public CityListCallback(CityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        // displayItems is never cleared here, and the loop reads all of stateList, so this expects
        // to run once, on an empty state list.
        this.activity.stateList.addAll((List<CityGroup>)result);

        // Flatten each group followed by its cities for display
        for (CityGroup group : this.activity.stateList) {
            this.activity.displayItems.add(group);
            this.activity.displayItems.addAll(group.getCities());
        }

        this.activity.cityRecyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onError(ApiResult error) {
        error.getMessage();

        this.activity.handleResponseError(error);
    }
}
