/*
 * Row holder for one notification setting, with a name label and an on/off switch filled by bind.
 */
package app.ui.viewholder;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.ralmevan.auassistant.R;

public class NotificationSettingViewHolder extends RecyclerView.ViewHolder {
    public TextView nameText;
    public Switch settingSwitch;

    public NotificationSettingViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.list_item_notification_setting, parent, false));

        nameText = (TextView) itemView.findViewById(R.id.notification_setting_name_text_view);
        settingSwitch = (Switch) itemView.findViewById(R.id.notification_setting_switch);
    }

    public void bind(String name, boolean value) {
        nameText.setText(name);
        // setChecked notifies any change listener already on the switch, so a listener left from a
        // recycled row sees each bind as a change.
        settingSwitch.setChecked(value);
    }
}
