/*
 * Adapter for a game picker list whose rows show a game's name and an icon loaded from its URL.
 * getView reuses rows through the ViewHolder kept in the view tag and shows the default logo
 * first. It then takes the icon from a shared URL-keyed cache, or downloads it on the networkIO
 * executor and posts the result to the main thread. The holder's pendingUrl lets a late download
 * tell whether its row is still bound to the same URL.
 */
package com.pelratro.ddzzs.ui.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelratro.ddzzs.R;
import com.pelratro.ddzzs.common.util.AppExecutors;
import com.pelratro.ddzzs.common.util.InternetUtil;
import com.pelratro.ddzzs.data.datasource.dto.GameInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpinnerGameAdapter extends BaseAdapter {

    /**
     * Synchronized because download tasks write it from worker threads while getView reads it on
     * the main thread; entries are never removed.
     */
    private final Map<String, Bitmap> iconCache = Collections.synchronizedMap(new HashMap<>());
    private final Context context;
    private final List<GameInfo> gameInfoList;

    public SpinnerGameAdapter(Context context, List<GameInfo> gameInfoList) {
        this.context = context;
        this.gameInfoList = gameInfoList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, giving zero rows.
        return gameInfoList == null ? 0 : gameInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return gameInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.spinner_game, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.iconImageView = convertView.findViewById(R.id.icon);
            viewHolder.nameTextView = convertView.findViewById(R.id.name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        GameInfo game = gameInfoList.get(position);
        viewHolder.nameTextView.setText(game.getName());
        viewHolder.iconImageView.setVisibility(View.VISIBLE);
        // Resetting to the default logo before any lookup keeps a recycled row from showing the
        // previous game's icon while the new one loads.
        viewHolder.iconImageView.setImageResource(R.drawable.default_game_logo);
        String iconUrl = game.getIconUrl();
        // Bind the recycled holder to the current url so an older pending load cannot overwrite it
        viewHolder.pendingUrl = iconUrl;
        // Rows without a URL keep the default logo; pendingUrl was still updated, so any older
        // download for this holder will not draw over it.
        if (iconUrl == null || iconUrl.isEmpty()) {
            return convertView;
        }
        Bitmap existBitmap = iconCache.get(iconUrl);
        if (existBitmap != null) {
            viewHolder.iconImageView.setImageBitmap(existBitmap);
            return convertView;
        }
        // Two rows asking for the same uncached URL each start a download, and the later put
        // replaces the earlier bitmap.
        AppExecutors.getInstance().networkIO().execute(() -> {
            try {
                // A failing load lands in the empty catch, which leaves the default logo and adds
                // no cache entry.
                Bitmap bitmap = InternetUtil.getBitmapByUrl(iconUrl);
                iconCache.put(iconUrl, bitmap);
                AppExecutors.getInstance().mainThread().execute(() -> {
                    // Example: a row bound to URL A is recycled for URL B before A arrives;
                    // pendingUrl is now B, so A's bitmap is cached but not drawn.
                    if (iconUrl.equals(viewHolder.pendingUrl)) {
                        viewHolder.iconImageView.setImageBitmap(bitmap);
                    }
                });
            } catch (Exception ignored) {
            }
        });
        return convertView;
    }

    public static class ViewHolder {
        ImageView iconImageView;
        TextView nameTextView;
        String pendingUrl;
    }
}
