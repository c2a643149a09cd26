/*
 * Runs the turn and elimination logic of a multiplayer match over the shared key-value store of a
 * GameSession, which lists player ids in an int array and keeps an int state per player.
 * handleEvents drains pending keys from the store. For four-part keys it sends positive values to
 * a target, choosing a new target with chooseBest when the stored one is unusable, and it may end
 * the match. promote then moves players out of state 1. The match ends when few players remain in
 * state 2: the first such player is written out, every player is set to state 5, finished is set
 * and the session is updated. saveState snapshots the players still in state 2 into parallel
 * arrays.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;

public class TurnManager
{
  public GameSession game;
  private Store listener;
  public boolean quiet;
  public int passes;
  /**
   * Set once the match has ended; promote checks it so the end is processed only once from there.
   */
  private boolean finished = false;

  // Picks the lowest-scored active player, preferring ones not yet targeted.
  private int chooseBest(int playerId)
  {
    // Two passes: the first skips players some other player already targets, and the second, run
    // only when the first finds nobody, drops that filter. Ties are collected and one is picked at
    // random, and -2 means no other player is in state 2.
    ArrayList<Integer> best = new ArrayList<Integer>();
    double score = Integer.MAX_VALUE;
    HashSet<Integer> targeted = collectTargets();
    int[] ids = this.game.store.getIntArray(StringDecoder.decode(""));
    for (int id : ids) {
      if (id != playerId)
        if (!targeted.contains(id))
          if (this.game.store.getInt(StringDecoder.decode("") + id + StringDecoder.decode("")) == 2) {
            double k = score(playerId, id);
            if (k < score) {
              score = k;
              best.clear();
              best.add(Integer.valueOf(id)); } else {
              // An equal score is added to the list of ties, and a higher one is ignored.
              if (score != k) continue;
              best.add(Integer.valueOf(id));
            }
          }
    }
    if (best.size() == 0) {
      Utils.log(StringDecoder.decode(""));
      for (int id : ids) {
        if (id != playerId)
          if (this.game.store.getInt(StringDecoder.decode("") + id + StringDecoder.decode("")) == 2) {
            double k = score(playerId, id);
            if (k < score) {
              score = k;
              best.clear();
              best.add(Integer.valueOf(id)); } else {
              if (score != k) continue;
              best.add(Integer.valueOf(id));
            }
          }
      }
    }
    if (best.size() == 0) {
      return -2;
    }
    return best.get((int)(Math.random() * best.size()));
  }

  public boolean isFinished() {
    return this.finished;
  }

  public void clearStates() throws TimeoutException {
    int[] ids = this.game.store.getIntArray(StringDecoder.decode(""));
    for (int id : ids) {
      this.game.store.putIntDefault(StringDecoder.decode("") + id + StringDecoder.decode(""), 5);
    }
    Utils.log(StringDecoder.decode(""));
  }

  private HashSet<Integer> collectTargets()
  {
    // Only non-negative target values are gathered, so the sentinels -1 and -2 never count as
    // targeted.
    HashSet<Integer> ans = new HashSet<Integer>();
    for (int id : this.game.store.getIntArray(StringDecoder.decode("")))
      if (this.game.store.getInt(StringDecoder.decode("") + id + StringDecoder.decode("")) >= 0) {
        ans.add(this.game.store.getInt(StringDecoder.decode("") + id + StringDecoder.decode("")));
      }
    return ans;
  }

  public void onStart() throws TimeoutException
  {
  }

  public void handleEvents(boolean withPromotions)
    throws TimeoutException
  {
    String e = null;
    // The loop runs until the store has no pending key, so a single call handles every queued
    // event.
    while ((e = this.game.store.pollPendingKey()) != null) {
      if ((this.listener != null) && (e.startsWith(StringDecoder.decode(""))))
      {
        this.listener.getChatLog().add(this.game.store.getString(e));
      }
      String[] parts = e.split(StringDecoder.decode(""));
      if (parts.length == 4)
        if ((parts[0].equals(StringDecoder.decode(""))) && (parts[1].equals(StringDecoder.decode(""))))
        {
          // The third part must parse as an int, or Integer.parseInt throws NumberFormatException
          // and ends the whole drain.
          int playerId = Integer.parseInt(parts[2]);
          int targetId = this.game.store.getInt(StringDecoder.decode("") + playerId + StringDecoder.decode(""));
          int damage;
          if ((parts[3].equals(StringDecoder.decode(""))) && 
            ((damage = this.game.store.getInt(e)) > 0)) {
            // The value is zeroed after reading, so the same key cannot be applied twice.
            this.game.store.putIntDefault(e, 0);
            // A new target is picked when none is set (-1), when the target is no longer listed,
            // or when the target is in state 3.
            if ((targetId == -1) || (Utils.indexOf(this.game.store.getIntArray(StringDecoder.decode("")), targetId) == -1) || (this.game.store.getInt(StringDecoder.decode("") + targetId + StringDecoder.decode("")) == 3))
            {
              targetId = chooseBest(playerId);
            }
            if (targetId != -2)
            {
              // These writes store the value under a key built from both ids, add it to a total
              // kept for the target, record targetId for the player and add the value to a total
              // kept for the player.
              this.game.store.putIntDefault(StringDecoder.decode("") + targetId + StringDecoder.decode("") + playerId, damage);
              this.game.store.putIntDefault(StringDecoder.decode("") + targetId + StringDecoder.decode(""), damage + this.game.store.getInt(StringDecoder.decode("") + targetId + StringDecoder.decode("")));
              this.game.store.putIntDefault(StringDecoder.decode("") + playerId + StringDecoder.decode(""), targetId);
              this.game.store.putIntDefault(StringDecoder.decode("") + playerId + StringDecoder.decode(""), damage + this.game.store.getInt(StringDecoder.decode("") + playerId + StringDecoder.decode("")));
            }
          }
          int nc;
          if ((parts[3].equals(StringDecoder.decode(""))) && (this.game.store.getInt(e) == 3))
            if ((((nc = countActive()) <= 1) && (!this.quiet) && (this.passes != 1)) || (nc <= 0))
            {
              this.game.store.putIntDefault(StringDecoder.decode(""), firstActive());
              Utils.log(StringDecoder.decode("") + firstActive());
              clearStates();
              this.finished = true;
              this.game.update();
              return;
            }
        }
    }
    promote(withPromotions);
  }

  public void saveState() throws TimeoutException
  {
    ArrayList<Integer> ids = new ArrayList<Integer>();
    ArrayList<Long> scores = new ArrayList<Long>();
    ArrayList<String> names = new ArrayList<String>();
    for (int id : this.game.store.getIntArray(StringDecoder.decode(""))) {
      if (this.game.store.getInt(StringDecoder.decode("") + id + StringDecoder.decode("")) == 2) {
        ids.add(Integer.valueOf(id));
        scores.add(Long.valueOf(this.game.store.getLong(StringDecoder.decode("") + id + StringDecoder.decode(""))));
        names.add(this.game.store.getString(StringDecoder.decode("") + id + StringDecoder.decode("")));
      }
    }

    // The arrays keep list order, so index i in each written array refers to the same player.
    int[] idArray = new int[ids.size()];
    long[] scoreArray = new long[ids.size()];
    for (int i = 0; i < idArray.length; i++) {
      idArray[i] = ids.get(i);
      scoreArray[i] = scores.get(i);
    }
    this.game.store.putIntArrayDefault(StringDecoder.decode(""), idArray);
    this.game.store.putLongArrayDefault(StringDecoder.decode(""), scoreArray);
    this.game.store.putStringArrayDefault(StringDecoder.decode(""), names.toArray(new String[0]));
  }

  private int countActive() {
    int count = 0;
    for (int i : this.game.store.getIntArray(StringDecoder.decode(""))) {
      if (this.game.store.getInt(StringDecoder.decode("") + i + StringDecoder.decode("")) == 2) {
        count++;
      }
    }
    return count;
  }

  private void promote(boolean announce)
    throws TimeoutException
  {
    // A player in state 1 moves to state 4 and is announced when announce is true; otherwise it
    // moves to state 2 and passes is incremented.
    for (int i : this.game.store.getIntArray(StringDecoder.decode(""))) {
      if (this.game.store.getInt(StringDecoder.decode("") + i + StringDecoder.decode("")) == 1)
        if (announce) {
          this.game.store.putIntDefault(StringDecoder.decode("") + i + StringDecoder.decode(""), 4);
          Utils.log(StringDecoder.decode("") + this.game.store.getString(StringDecoder.decode("") + i + StringDecoder.decode("")) + StringDecoder.decode(""));
          if (this.listener == null) {
            ChatInput.broadcast(this.game.store.getString(StringDecoder.decode("") + i + StringDecoder.decode("")) + StringDecoder.decode(""));
          }
          else
          {
            String msg = this.game.store.getString(StringDecoder.decode("") + i + StringDecoder.decode("")) + StringDecoder.decode("");
            Utils.log(StringDecoder.decode("") + msg);
            // With a listener, the message is written to the store with a leading '\003' character
            // instead of being broadcast.
            this.game.store.putString(StringDecoder.decode(""), String.valueOf('\003') + msg);
          }
        }
        else {
          this.game.store.putIntDefault(StringDecoder.decode("") + i + StringDecoder.decode(""), 2);
          this.passes += 1;
          Utils.log(StringDecoder.decode("") + this.game.store.getString(StringDecoder.decode("") + i + StringDecoder.decode("")) + StringDecoder.decode(""));
        }
    }
    int nc;
    // Unlike the check in handleEvents, the one-player case here also needs announce and is
    // skipped once finished is set.
    if ((!this.finished) && 
      ((((nc = countActive()) <= 1) && (announce) && (!this.quiet) && (this.passes != 1)) || (nc <= 0)))
    {
      this.game.store.putIntDefault(StringDecoder.decode(""), firstActive());
      Utils.log(StringDecoder.decode(""));
      clearStates();
      this.finished = true;
      this.game.update();
    }
  }

  private int firstActive()
  {
    // Takes the first player in state 2 in array order, or -1 when there is none, which is then
    // written as the match result.
    for (int i : this.game.store.getIntArray(StringDecoder.decode(""))) {
      if (this.game.store.getInt(StringDecoder.decode("") + i + StringDecoder.decode("")) == 2) {
        return i;
      }
    }
    return -1;
  }

  public TurnManager(Store listener, GameSession session, boolean quiet)
  {
    this.game = session;
    this.quiet = quiet;
    this.listener = listener;
  }

  /**
   * Lower is better for chooseBest. Example: a pair value of 10 and a victim value of 40 give
   * 0.95*10 + 0.05*40 = 9.5 + 2.0 = 11.5.
   */
  private double score(int attacker, int victim) {
    return 0.95D * this.game.store.getInt(StringDecoder.decode("") + attacker + StringDecoder.decode("") + victim) + 0.05D * this.game.store.getInt(StringDecoder.decode("") + victim + StringDecoder.decode(""));
  }
}
