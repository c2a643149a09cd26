/*
 * Defines the S-shaped piece: kind 3, cells of value 4 in a 2-by-3 grid, starting at offset (4,
 * -2), with onRotate shifting the offset for each rotation state.
 */
package unnamed;

public class SPiece extends Tetromino
{		
	public SPiece()
	{
		this.kind = 3;		
		this.cells = new byte[2][3];
		this.offsetX = 4;
		this.offsetY = -2;
		
		this.cells[0][1] = 4;
		this.cells[0][2] = 4;
		this.cells[1][0] = 4;
		this.cells[1][1] = 4;
	}
	
	@Override
	public void onRotate()
	{
		switch(rotation)
		{
			case 1:
				this.offsetX += 1;
				break;				
			case 2:
				this.offsetX -= 1;
				this.offsetY += 1;
				break;				
			case 3:
				this.offsetY -= 1;
				break;
		}
	}
}
