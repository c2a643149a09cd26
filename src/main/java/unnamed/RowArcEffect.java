/*
 * Timed effect that, when started, emits one arc at coordinates taken from the field's first
 * position and its row. It also lowers the field's count by one.
 */
package unnamed;

public class RowArcEffect extends TimedEffect{
	private long pending;
	private long duration;
	private ParticleField state;
	private ParticleSystem renderer;
	private int row;
	public RowArcEffect(int row,ParticleField obj, ParticleSystem ps, long time){
		this.duration=time;
		// getDuration reports YEAR_MILLIS until onStart runs, and 0 after that.
		this.pending=YEAR_MILLIS;
		this.state=obj;
		this.renderer=ps;
		this.row=row;
	}
	
	@Override
	public long getElapsed() {
		return duration;
	}

	@Override
	public void onStart(long now) {
		// The target height is 5 + 25 * (18 - row) - 12.5, so row 10 gives 192.5 and row 18 gives
		// -7.5.
		renderer.emitArc(295 + 54 * state.getX(0) + 8,316 + 54 * state.getY(0) + 8, 267, 5 + 25 * (18 - row) - 12.5f, 0, 0);
		state.setCount(state.getCount()-1);
		this.pending = 0;
	}

	@Override
	public long getDuration() {
		return pending;
	}
}
