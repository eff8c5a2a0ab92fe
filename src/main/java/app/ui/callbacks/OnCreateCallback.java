package app.ui.callbacks;

import java.util.ArrayList;
import java.util.List;

import app.model.AppConfig;
import app.model.AttributeFormField;
import app.model.AttributeFormFieldType;
import app.model.AttributeGroup;
import app.model.AttributeType;
import app.network.ApiResult;
import app.network.ResultCallback;

import com.ralmevan.geclassifiedkit.ui.PublishClassifiedActivity;

/**
 * The category's form for a new listing. Each group that has attributes becomes a header row
 * followed by its attributes; the category attribute shows the chosen category. The form replaces
 * the spinner, and the verify banner is brought up to date now that the market is known.
 */
public class OnCreateCallback implements ResultCallback {
    private final PublishClassifiedActivity activity;

    public OnCreateCallback(PublishClassifiedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object value) {
        AppConfig market = (AppConfig) value;

        activity.market = market;
        List<AttributeFormField> attributes = new ArrayList<>();
        for (AttributeGroup group : market.getAttributeGroups()) {
            if (group.getAttributes().size() > 0) {
                // Header row (view type 7); it is not part of the market, so it is never sent.
                AttributeFormField ruler = new AttributeFormField();
                ruler.setName(group.getName());
                ruler.setType((short) AttributeType.AttributeTypeGroup.getValue());
                ruler.setFieldType((short) AttributeFormFieldType.AttributeFormFieldTypeAttributeGroup.getValue());
                attributes.add(ruler);
                attributes.addAll(group.getAttributes());
                for (AttributeFormField attribute : group.getAttributes()) {
                    if (attribute.getType() == AttributeType.AttributeTypeCategory.getValue()) {
                        attribute.defaultValue = activity.category.getName();
                    }
                }
            }
        }
        activity.attributes = attributes;
        activity.recyclerView.getAdapter().notifyDataSetChanged();
        activity.showProgress(false);
        PublishClassifiedActivity.updateVerifyState(activity);
    }

    @Override
    public void onError(ApiResult result) {
        activity.showProgress(false);
        activity.handleResponseError(result);
    }
}
