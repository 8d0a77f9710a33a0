/*
 * Holds one row per query child, inserting each added child after its previous sibling and
 * replacing or removing rows by key; an unknown key throws.
 */
package com.firebase.ui.database;

import android.support.v7.widget.RecyclerView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for FirebaseUI's FirebaseRecyclerAdapter (FirebaseUI is not served here): while
 * listening, it keeps the children of the options' query in the query's order, one row each, read
 * into the model class.
 */
public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final FirebaseRecyclerOptions<T> options;
    private final List<DataSnapshot> snapshots = new ArrayList<>();

    private final ChildEventListener listener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
            int index = indexAfter(previousChildName);
            snapshots.add(index, dataSnapshot);
            notifyItemInserted(index);
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
            int index = indexOf(dataSnapshot.getKey());
            snapshots.set(index, dataSnapshot);
            notifyItemChanged(index);
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
            int index = indexOf(dataSnapshot.getKey());
            snapshots.remove(index);
            notifyItemRemoved(index);
        }

        // A moved child keeps its old row in this stub, unlike FirebaseUI, which moves the row to
        // the child's new place.
        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };

    /**
     * As in FirebaseUI, the options are required.
     */
    public FirebaseRecyclerAdapter(FirebaseRecyclerOptions<T> options) {
        if (options == null) {
            throw new NullPointerException("FirebaseRecyclerOptions must not be null");
        }
        this.options = options;
    }

    public void startListening() {
        options.query.addChildEventListener(listener);
    }

    public void stopListening() {
        options.query.removeEventListener(listener);
        snapshots.clear();
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return snapshots.get(position).getValue(options.modelClass);
    }

    @Override
    public int getItemCount() {
        return snapshots.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, position, getItem(position));
    }

    protected abstract void onBindViewHolder(VH holder, int position, T model);

    private int indexOf(String key) {
        for (int i = 0; i < snapshots.size(); i++) {
            if (snapshots.get(i).getKey().equals(key)) {
                return i;
            }
        }
        throw new IllegalArgumentException("Key not found: " + key);
    }

    private int indexAfter(String previousChildName) {
        return previousChildName == null ? 0 : indexOf(previousChildName) + 1;
    }
}
