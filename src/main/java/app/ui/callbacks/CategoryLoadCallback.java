/*
 * Stores the loaded attribute configuration on the category activity and picks its first two
 * single-choice attributes as firstAttribute and secondAttribute, scanning groups in order and
 * then the attributes within each group. It then rebuilds the options menu and redraws the list so
 * both reflect the new picks.
 */
package app.ui.callbacks;

import app.network.ApiResult;
import app.network.ResultCallback;
import com.ralmevan.geclassifiedkit.ui.CategoryActivity;

import app.model.AttributeFormField;
import app.model.AttributeFormFieldType;
import app.model.AttributeGroup;
import app.model.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class CategoryLoadCallback implements ResultCallback {
    public final CategoryActivity activity;

    public CategoryLoadCallback(CategoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        this.activity.attributeSet = (AppConfig) result;

        List<AttributeFormField> singleChoiceAttributes = new ArrayList<>();
        for (AttributeGroup group : activity.attributeSet.getAttributeGroups()) {
            for (AttributeFormField attribute : group.getAttributes()) {
                if (attribute.getFieldType() == AttributeFormFieldType.AttributeFormFieldTypeSingleChoice.getValue()) {
                    singleChoiceAttributes.add(attribute);
                }
            }
        }

        // Example: with single-choice attributes A, B and C, first becomes A and second becomes B;
        // with only A, second is set to null; with none, both are null, so picks from an earlier
        // load never remain.
        if (singleChoiceAttributes.size() > 0) {
            activity.firstAttribute = singleChoiceAttributes.get(0);

            if (singleChoiceAttributes.size() > 1) {
                activity.secondAttribute = singleChoiceAttributes.get(1);

            } else {
                activity.secondAttribute = null;
            }

        } else {
            activity.firstAttribute = null;
            activity.secondAttribute = null;
        }

        this.activity.invalidateOptionsMenu();

        this.activity.recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onError(ApiResult error) {
        this.activity.handleResponseError(error);
    }
}
