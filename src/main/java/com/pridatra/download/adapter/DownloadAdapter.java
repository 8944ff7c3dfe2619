/*
 * Binds DownloadTask objects to rows and sends row gestures to a TaskActionListener as adapter
 * positions. Click listeners are attached once per view holder in onCreateViewHolder and read the
 * holder's current position at click time, so recycled rows report the right item.
 * onBindViewHolder only copies task state into the views. The task list is held by reference, so
 * the owner changes it and then notifies this adapter.
 */
package com.pridatra.download.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pridatra.download.R;

import java.util.List;

import app.download.model.DownloadTask;

/**
 * Rows of a download list: name, status, sizes, speed, remaining time and progress, a play
 * button, a start/pause button and, in selection mode, a check box.
 */
public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.ViewHolder> {
    public Context context;
    /**
     * The caller's own list, not a copy; changes made to it show after a notify call.
     */
    public List<DownloadTask> tasks;
    /**
     * Receives every gesture; it must be non-null, since the click handlers call it without
     * checking.
     */
    public TaskActionListener listener;

    /**
     * Every method receives the row's adapter position at the time of the tap.
     */
    public interface TaskActionListener {
        void onItemClick(int position);

        void onItemLongClick(int position);

        void onPlayClick(int position);

        void onActionClick(int position);
    }

    public DownloadAdapter(Context context, List<DownloadTask> tasks, TaskActionListener listener) {
        this.context = context;
        this.tasks = tasks;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.download_item_task, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // NO_POSITION appears while a row is being removed or the layout is pending, so such taps
        // are ignored.
        view.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) listener.onItemClick(position);
        });
        view.setOnLongClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) listener.onItemLongClick(position);
            // Returning true consumes the long press, so no normal click follows it.
            return true;
        });
        // Tapping the check box counts as tapping the row, so the owner handles selection in one
        // place.
        holder.check.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) listener.onItemClick(position);
        });
        holder.play.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) listener.onPlayClick(position);
        });
        holder.action.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) listener.onActionClick(position);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DownloadTask task = tasks.get(position);
        holder.name.setText(task.getName());
        holder.status.setText(task.getStatusText());
        holder.size.setText(task.getSizeText());
        holder.speed.setText(task.getSpeedText());
        holder.time.setText(task.getRemainingTimeText());
        // The progress value is cast to int for the ProgressBar.
        holder.progress.setProgress((int) task.getProgress());
        holder.action.setImageResource(task.getStatusIconRes());
        // The play button is shown only when the task reports a local file.
        holder.play.setVisibility(task.hasLocalFile() ? View.VISIBLE : View.GONE);
        holder.check.setVisibility(task.isSelected() ? View.VISIBLE : View.GONE);
        holder.check.setChecked(task.isFinished());
    }

    @Override
    public int getItemCount() {
        // The row count always follows the live list.
        return tasks.size();
    }

    /**
     * Looks up each child view once, so binding does not call findViewById again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name, status, size, speed, time;
        public ProgressBar progress;
        public ImageView action;
        public TextView play;
        public CheckBox check;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.task_name);
            status = itemView.findViewById(R.id.task_status);
            size = itemView.findViewById(R.id.task_size);
            speed = itemView.findViewById(R.id.task_speed);
            time = itemView.findViewById(R.id.task_time);
            progress = itemView.findViewById(R.id.task_progress);
            action = itemView.findViewById(R.id.task_action);
            play = itemView.findViewById(R.id.task_play);
            check = itemView.findViewById(R.id.task_check);
        }
    }
}
