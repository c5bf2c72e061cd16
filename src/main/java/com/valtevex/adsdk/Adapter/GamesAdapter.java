/*
 * Shows a list of games, each as an icon, a name and a description, and reports a tap as the
 * game's position to an optional listener.
 */
package com.valtevex.adsdk.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtevex.adsdk.R;
import com.valtevex.adsdk.modul.Game;

import java.util.List;

/** The games list of the shortcut screen (layout item_game). */
public class GamesAdapter extends RecyclerView.Adapter<GamesAdapter.GameHolder> {
    private final Context context;
    private final List<Game> games;
    /**
     * May be null, and taps are then ignored.
     */
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public GamesAdapter(Context context, List<Game> games, OnItemClickListener listener) {
        this.context = context;
        // Kept by reference: changes to the list need a notify call before they appear.
        this.games = games;
        this.listener = listener;
    }

    @NonNull
    @Override
    public GameHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GameHolder(LayoutInflater.from(context).inflate(R.layout.item_game, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final GameHolder holder, int position) {
        Game game = games.get(position);
        ImageLoader.getInstance().displayImage(game.getIcon(), holder.icon);
        holder.name.setText(game.getName());
        holder.des.setText(game.getDes());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time instead of being captured at bind time, since
                // items can move after binding; NO_POSITION means the holder is no longer in the
                // list.
                int position = holder.getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return games.size();
    }

    public static class GameHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name, des;

        GameHolder(View itemView) {
            super(itemView);
            // These ids must exist in item_game, or the fields stay null.
            icon = itemView.findViewById(R.id.game_icon);
            name = itemView.findViewById(R.id.game_name);
            des = itemView.findViewById(R.id.game_des);
        }
    }
}
