/*
 * Recolors a palette-based PNG held in memory. loadResource reads a resource into fileData.
 * applyPalette then finds the PLTE chunk, replaces each palette entry equal to colors[0..2] with
 * the RGB in colors[3], and rewrites the chunk's CRC-32. loadResource must run before recolor or
 * applyPalette, since both read fileData.
 */
package generic.michael.com;

import java.io.DataInputStream;
import java.io.InputStream;

public class PngRecolorer
 {					//colors[0..2] hold the RGB to replace, colors[3] holds the replacement RGB

	int[] colors ;
	byte[] fileData;

	public PngRecolorer()
	{
	this.colors= new int[4];
	}
	public void recolor( int r, int g, int b, int colorRGB)
	{
		setTargetColor( r, g, b);
		setReplacementColor( colorRGB);
		applyPalette();
	}

	   
		  public void loadResource(String resourceName, int replacement )
		  {
		       try
		       {
		          // The resource is read twice: once to count its bytes so fileData can be sized,
		          // then again into that array with readFully.
		          InputStream is= getClass().getResourceAsStream( resourceName);
		          int count= 0;colors[3]=replacement;
		          while( is.read() != -1)
		               count++;
		          is.close();
		          is= null;
		          fileData= new byte[count];					//fileData is initialized
		          is= getClass().getResourceAsStream( resourceName);
		          new DataInputStream( is).readFully( fileData);
		          is.close();
		          is= null;
		       }
		       catch( Exception E)
		       {
		        System.out.println(E.getMessage());
		       }
		  }
	public void applyPalette()
	{
		try
		{
			int index, chunkSize, crc;
			index = 0;
			crc = -1;
			// If no PLTE tag is found, index stays 0, so reading index - 4 throws and the catch
			// prints the message.
			for( int i = 0; i < fileData.length - 4; ++i)
			{
				if( fileData[ i] == 'P' && fileData[ i + 1] == 'L' && fileData[ i + 2] == 'T' && fileData[ i + 3] == 'E')
				{
					index = i;
					break;
				}
			}
			
			// The PNG CRC covers the chunk type as well as its data, so the four tag bytes are
			// folded in first, starting from the all-ones value -1.
			for( int i = 0; i < 4; ++i)
			{
				crc = updateCrc( fileData[ index + i], crc);
			}
			
			// Big-endian chunk length preceding the "PLTE" tag
			chunkSize = (fileData[ index - 4] << 24 & 0xff000000)
						| (fileData[ index - 3] << 16 & 0xff0000)
					    |(fileData[ index - 2] << 8 & 0xff00)
						| (fileData[ index - 1] & 0xff);
			
			// Each entry is three bytes, so a length of 12 gives four entries starting at index +
			// 4, + 7, + 10 and + 13. Masking with 0xff turns signed bytes into 0..255 before
			// comparing.
			for( int i = 0; i < chunkSize; i += 3)
			{
				int r = fileData[ index + 4 + i] & 0xff;
				int g = fileData[ index + 4 + i + 1] & 0xff;
				int b = fileData[ index + 4 + i + 2] & 0xff;

				if( r == colors[ 0] && g == colors[ 1] && b == colors[ 2])
				{
					// E.g. colors[3] = 0x336699 gives r 0x33, g 0x66 and b 0x99.
					r = colors[ 3] >> 16 & 0xff;
					g = colors[ 3] >> 8 & 0xff;
					b = colors[ 3] & 0xff;
					fileData[ index + 4 + i] = (byte)r;
					fileData[ index + 4 + i + 1] = (byte)g;
					fileData[ index + 4 + i + 2] = (byte)b;
				}
				
				int crc1 = updateCrc( fileData[ index + 4 + i], crc);
				int crc2 = updateCrc( fileData[ index + 4 + i + 1], crc1);
				crc = updateCrc( fileData[ index + 4 + i + 2], crc2);
				
				// The complemented CRC is written after the chunk data on every pass, so the last
				// pass leaves the CRC of the whole chunk.
				fileData[ index + 4 + chunkSize] = (byte)(~crc >> 24);
				fileData[ index + 4 + chunkSize + 1] = (byte)(~crc >> 16);
				fileData[ index + 4 + chunkSize + 2] = (byte)(~crc >> 8);
				fileData[ index + 4 + chunkSize + 3] = (byte)~crc;					//This section updates the CRC value.
			}
		}
		catch( Exception E)
		{
			System.out.println( E.getMessage());
		}
	}

	public int updateCrc( byte b, int crc)
	{
		int i, v;
		// & binds tighter than ^, so the byte is taken as 0..255 before it is mixed in. The eight
		// shifts with 0xEDB88320 process one byte of the reflected CRC-32 that PNG uses.
		v = crc ^ b & 0xff;
		for( i = 0; i < 8; ++i)
		{
			if( (v & 1) != 0)
			{
				v = v >>> 1 ^ 0xEDB88320;
			}
			else
			{
				v >>>= 1;
			}
		}
		return v;
	}

	public void setTargetColor( int r, int g, int b)
	{
		colors[ 0] = r;
		colors[ 1] = g;
		colors[ 2] = b;
	}
	public void setReplacementColor( int color)
	{
	      colors[ 3] = color;
	}
}
