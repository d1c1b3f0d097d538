/*
 * Backs a list of games in a grid, showing each game's name and icon and highlighting the selected
 * position. Rows reuse their views through a ViewHolder. Icons are fetched on the network executor
 * and cached by URL. A fetched bitmap is put on a row on the main thread only if the row still
 * wants that URL. Selection is an index into the current list. It can be set by position or by
 * game code, and it is read back by getSelectedGame.
 */
package com.pelratro.ddzzs.ui.home;

import android.app.UiModeManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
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

public class GameAdapter extends BaseAdapter {

    /**
     * Only replaces the list reference. Callers must call notifyDataSetChanged for the grid to
     * redraw, and must keep selected within the new list's bounds.
     */
    public void setGameInfoList(List<GameInfo> gameInfoList) {
        this.gameInfoList = gameInfoList;
    }

    private final Context context;
    private List<GameInfo> gameInfoList;


    /**
     * Index of the highlighted game, starting at 0. getSelectedGame reads the list at this index,
     * so it must stay below the list size.
     */
    private int selected;

    /**
     * Keyed by icon URL and shared by all rows. Entries are written from the network executor and
     * read in getView, so the map is synchronized.
     */
    private final Map<String, Bitmap> iconCache = Collections.synchronizedMap(new HashMap<>());

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public GameAdapter(Context context, List<GameInfo> gameInfoList) {
        this.context = context;
        this.gameInfoList = gameInfoList;
        this.selected = 0;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no items instead of failing.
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
        ViewHolder holder;
        // A recycled view already carries its holder in its tag, so findViewById runs only when a
        // row is first inflated.
        if (convertView == null) {
            // 使用LayoutInflater加载布局
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_game, parent, false);
            holder = new ViewHolder();
            holder.iconImageView = convertView.findViewById(R.id.icon);
            holder.nameTextView = convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 绑定数据
        GameInfo item = gameInfoList.get(position);
        holder.nameTextView.setText(item.getName());

        String iconUrl = item.getIconUrl();
        // Resetting to the default logo first keeps a recycled row from briefly showing the
        // previous game's icon while the new one loads.
        holder.iconImageView.setImageResource(R.drawable.default_game_logo);
        // Recorded before any load starts, so a late callback for an earlier URL can tell that
        // this row has moved on.
        holder.pendingUrl = iconUrl; // 标记当前应显示的 URL
        if (iconUrl != null && !iconUrl.isEmpty()) {
            Bitmap cached = iconCache.get(iconUrl);
            if (cached != null) {
                holder.iconImageView.setImageBitmap(cached);
            } else {
                AppExecutors.getInstance().networkIO().execute(() -> {
                    try {
                        Bitmap bmp = InternetUtil.getBitmapByUrl(iconUrl);
                        // Cached before the UI update, so later rows with the same URL are served
                        // from memory even if this row was reused.
                        iconCache.put(iconUrl, bmp);

                        // 切回主线程更新 UI
                        AppExecutors.getInstance().mainThread().execute(() -> {
                            // Skips the update when the holder now wants a different URL. For
                            // example, a row reused from game A to game B ignores A's late bitmap.
                            if (iconUrl.equals(holder.pendingUrl)) { // 防止复用后错位
                                holder.iconImageView.setImageBitmap(bmp);
                            }
                        });
                    } catch (Exception ignored) {
                    }
                });
            }
        }


        // The selected row gets a bold name in the highlight colour (dark mode) or main colour.
        // Other rows use white or light gray at normal weight.
        if (position == selected) {
            if (isDarkMode()) {
                holder.nameTextView.setTextColor(convertView.getResources().getColor(R.color.highlight_color, null));

            } else {
                holder.nameTextView.setTextColor(convertView.getResources().getColor(R.color.main_color, null));
            }
            holder.nameTextView.setTypeface(Typeface.DEFAULT_BOLD); // 字体加粗
        } else {
            if (isDarkMode()) {
                holder.nameTextView.setTextColor(convertView.getResources().getColor(R.color.white, null));
            } else {
                holder.nameTextView.setTextColor(convertView.getResources().getColor(R.color.light_gray, null));
            }
            holder.nameTextView.setTypeface(Typeface.DEFAULT); // 默认字体
        }
        return convertView;
    }

    public GameInfo getSelectedGame() {
        if (gameInfoList == null || gameInfoList.isEmpty()) {
            return null;
        }
        // Returns null only for a null or empty list; otherwise returns the entry at selected.
        return gameInfoList.get(selected);
    }

    public void setSelectedByCode(String gameCode) {
        if (gameCode == null || gameInfoList == null) {
            return;
        }
        // The first game whose code matches becomes selected. With no match, the previous
        // selection is kept.
        for (int i = 0; i < this.gameInfoList.size(); i++) {
            GameInfo gameInfo = this.gameInfoList.get(i);
            if (gameCode.equals(gameInfo.getCode())) {
                this.selected = i;
                return;
            }
        }
    }

    /**
     * Cached child views of one row, plus the icon URL that row is currently meant to show.
     */
    public static class ViewHolder {
        ImageView iconImageView;
        TextView nameTextView;
        String pendingUrl;      // 当前想显示的URL
    }

    /**
     * True only for MODE_NIGHT_YES. Automatic or unspecified night modes count as light here.
     */
    private boolean isDarkMode() {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager.getNightMode() == UiModeManager.MODE_NIGHT_YES;
    }
}
