package unnamed;

import java.util.ArrayList;
import java.util.HashSet;

public class TurnManager
{
  public GameSession game;
  private Store listener;
  public boolean quiet;
  public int passes;
  private boolean finished = false;

  // Picks the lowest-scored active player, preferring ones not yet targeted.
  private int chooseBest(int p_id)
  {
    ArrayList best = new ArrayList();
    double score = 2147483647.0D;
    HashSet alive = collectIds();
    int[] ids = this.game.store.getIntArray(StringDecoder.decode(""));
    int len = ids.length; for (int i = 0; i < len; i++) { int id = ids[i];
      if (id != p_id)
        if (!alive.contains(id))
          if (this.game.store.getInt(new StringBuilder(StringDecoder.decode("")).append(id).append(StringDecoder.decode("")).toString()) == 2) {
            double k = score(p_id, id);
            if (k < score) {
              score = k;
              best.clear();
              best.add(Integer.valueOf(id)); } else {
              if (score != k) continue;
              best.add(Integer.valueOf(id));
            }
          }
    }
    if (best.size() == 0) {
      Utils.log(StringDecoder.decode(""));
      for (int id : ids) {
        if (id != p_id)
          if (this.game.store.getInt(new StringBuilder(StringDecoder.decode("")).append(id).append(StringDecoder.decode("")).toString()) == 2) {
            double k = score(p_id, id);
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
    return ((Integer)best.get((int)(Math.random() * best.size())));
  }

  public boolean isFinished() {
    return this.finished;
  }

  public void clearStates() throws TimeoutException {
    int[] ids = this.game.store.getIntArray(StringDecoder.decode(""));
    for (int id : ids) {
      this.game.store.putIntDefault(new StringBuilder(StringDecoder.decode("")).append(id).append(StringDecoder.decode("")).toString(), 5);
    }
    Utils.log(StringDecoder.decode(""));
  }

  private HashSet<Integer> collectIds()
  {
    HashSet ans = new HashSet();
    for (int id : this.game.store.getIntArray(StringDecoder.decode("")))
      if (this.game.store.getInt(new StringBuilder(StringDecoder.decode("")).append(id).append(StringDecoder.decode("")).toString()) >= 0) {
        ans.add(this.game.store.getInt(new StringBuilder(StringDecoder.decode("")).append(id).append(StringDecoder.decode("")).toString()));
      }
    return ans;
  }

  public void onStart() throws TimeoutException
  {
  }

  public void handleEvents(boolean with_promotions)
    throws TimeoutException
  {
    String e = null;
    while ((e = this.game.store.pollPendingKey()) != null) {
      if ((this.listener != null) && (e.startsWith(StringDecoder.decode(""))))
      {
        this.listener.getSettings().add(this.game.store.getString(e));
      }
      String[] parts = e.split(StringDecoder.decode(""));
      if (parts.length == 4)
        if ((parts[0].equals(StringDecoder.decode(""))) && (parts[1].equals(StringDecoder.decode(""))))
        {
          int p_id = Integer.parseInt(parts[2]);
          int t_id = this.game.store.getInt(new StringBuilder(StringDecoder.decode("")).append(p_id).append(StringDecoder.decode("")).toString());
          int laser_damage;
          if ((parts[3].equals(StringDecoder.decode(""))) && 
            ((laser_damage = this.game.store.getInt(e)) > 0)) {
            this.game.store.putIntDefault(e, 0);
            if ((t_id == -1) || (Utils.indexOf(this.game.store.getIntArray(StringDecoder.decode("")), t_id) == -1) || (this.game.store.getInt(new StringBuilder(StringDecoder.decode("")).append(t_id).append(StringDecoder.decode("")).toString()) == 3))
            {
              t_id = chooseBest(p_id);
            }
            if (t_id != -2)
            {
              this.game.store.putIntDefault(new StringBuilder(StringDecoder.decode("")).append(t_id).append(StringDecoder.decode("")).append(p_id).toString(), laser_damage);
              this.game.store.putIntDefault(new StringBuilder(StringDecoder.decode("")).append(t_id).append(StringDecoder.decode("")).toString(), laser_damage + this.game.store.getInt(new StringBuilder(StringDecoder.decode("")).append(t_id).append(StringDecoder.decode("")).toString()));
              this.game.store.putIntDefault(new StringBuilder(StringDecoder.decode("")).append(p_id).append(StringDecoder.decode("")).toString(), t_id);
              this.game.store.putIntDefault(new StringBuilder(StringDecoder.decode("")).append(p_id).append(StringDecoder.decode("")).toString(), laser_damage + this.game.store.getInt(new StringBuilder(StringDecoder.decode("")).append(p_id).append(StringDecoder.decode("")).toString()));
            }
          }
          int nc;
          if ((parts[3].equals(StringDecoder.decode(""))) && (this.game.store.getInt(e) == 3))
            if ((((nc = countActive()) <= 1) && (!this.quiet) && (this.passes != 1)) || (nc <= 0))
            {
              this.game.store.putIntDefault(StringDecoder.decode(""), firstActive());
              Utils.log(new StringBuilder(StringDecoder.decode("")).append(firstActive()).toString());
              clearStates();
              this.finished = true;
              this.game.update();
              return;
            }
        }
    }
    promote(with_promotions);
  }

  public void saveState() throws TimeoutException
  {
    ArrayList ids = new ArrayList();
    ArrayList scores = new ArrayList();
    ArrayList names = new ArrayList();
    for (int id : this.game.store.getIntArray(StringDecoder.decode(""))) {
      if (this.game.store.getInt(new StringBuilder(StringDecoder.decode("")).append(id).append(StringDecoder.decode("")).toString()) == 2) {
        ids.add(Integer.valueOf(id));
        scores.add(Long.valueOf(this.game.store.getLong(new StringBuilder(StringDecoder.decode("")).append(id).append(StringDecoder.decode("")).toString())));
        names.add(this.game.store.getString(new StringBuilder(StringDecoder.decode("")).append(id).append(StringDecoder.decode("")).toString()));
      }
    }

    int[] ids_arr = new int[ids.size()];
    long[] scores_arr = new long[ids.size()];
    for (int i = 0; i < ids_arr.length; i++) {
      ids_arr[i] = ((Integer)ids.get(i)).intValue();
      scores_arr[i] = ((Long)scores.get(i)).longValue();
    }
    this.game.store.putIntArrayDefault(StringDecoder.decode(""), ids_arr);
    this.game.store.putLongArrayDefault(StringDecoder.decode(""), scores_arr);
    this.game.store.putStringArrayDefault(StringDecoder.decode(""), (String[])names.toArray(new String[0]));
  }

  private int countActive() {
    int count = 0;
    for (int i : this.game.store.getIntArray(StringDecoder.decode(""))) {
      if (this.game.store.getInt(new StringBuilder(StringDecoder.decode("")).append(i).append(StringDecoder.decode("")).toString()) == 2) {
        count++;
      }
    }
    return count;
  }

  private void promote(boolean announce)
    throws TimeoutException
  {
    for (int i : this.game.store.getIntArray(StringDecoder.decode(""))) {
      if (this.game.store.getInt(new StringBuilder(StringDecoder.decode("")).append(i).append(StringDecoder.decode("")).toString()) == 1)
        if (announce) {
          this.game.store.putIntDefault(new StringBuilder(StringDecoder.decode("")).append(i).append(StringDecoder.decode("")).toString(), 4);
          Utils.log(new StringBuilder(StringDecoder.decode("")).append(this.game.store.getString(new StringBuilder(StringDecoder.decode("")).append(i).append(StringDecoder.decode("")).toString())).append(StringDecoder.decode("")).toString());
          if (this.listener == null) {
            ChatInput.broadcast(new StringBuilder(String.valueOf(this.game.store.getString(new StringBuilder(StringDecoder.decode("")).append(i).append(StringDecoder.decode("")).toString()))).append(StringDecoder.decode("")).toString());
          }
          else
          {
            String msg =new StringBuilder(String.valueOf(this.game.store.getString(new StringBuilder(StringDecoder.decode("")).append(i).append(StringDecoder.decode("")).toString()))).append(StringDecoder.decode("")).toString();
            Utils.log(new StringBuilder(StringDecoder.decode("")).append(msg).toString());
            this.game.store.putString(StringDecoder.decode(""), new StringBuilder(String.valueOf('\003')).append(msg).toString());
          }
        }
        else {
          this.game.store.putIntDefault(new StringBuilder(StringDecoder.decode("")).append(i).append(StringDecoder.decode("")).toString(), 2);
          this.passes += 1;
          Utils.log(new StringBuilder(StringDecoder.decode("")).append(this.game.store.getString(new StringBuilder(StringDecoder.decode("")).append(i).append(StringDecoder.decode("")).toString())).append(StringDecoder.decode("")).toString());
        }
    }
    int nc;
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
    for (int i : this.game.store.getIntArray(StringDecoder.decode(""))) {
      if (this.game.store.getInt(new StringBuilder(StringDecoder.decode("")).append(i).append(StringDecoder.decode("")).toString()) == 2) {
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

  private double score(int attacker, int victim) {
    return 0.95D * this.game.store.getInt(new StringBuilder(StringDecoder.decode("")).append(attacker).append(StringDecoder.decode("")).append(victim).toString()) + 0.05D * this.game.store.getInt(new StringBuilder(StringDecoder.decode("")).append(victim).append(StringDecoder.decode("")).toString());
  }
}
