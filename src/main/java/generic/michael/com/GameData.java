package generic.michael.com;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public class GameData {
 
	/**
	 * -1 marks the value as not yet read. loadSoundState caches the stored value here and
	 * saveSoundState overwrites it.
	 */
	private int soundState=-1;
	public GameData(GameCanvas canvas){
		soundState=loadSoundState();
	}
	
	private byte currentTrack;
	public Image loadImage(String path){
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			return null;
		}
	}
	public int getLevel(){
		byte level=GameCanvas.mapIndex;		
		
		try {
			RecordStore rs=RecordStore.openRecordStore("level",true);
			// An empty store yields level 1 without writing a record.
			if(rs.getNumRecords()==0){
				rs.closeRecordStore();
				return 1;
			}
			if(rs.getNumRecords()==0){
				ByteArrayOutputStream baos=new ByteArrayOutputStream();
				DataOutputStream dos=new DataOutputStream(baos);
				dos.writeInt(level);
				byte[] data=baos.toByteArray();
				rs.addRecord(data, 0, data.length);
			}				
			rs.closeRecordStore();
			rs=RecordStore.openRecordStore("level",false);
			byte[] record=rs.getRecord(1);
			ByteArrayInputStream bais=new ByteArrayInputStream(record);
			DataInputStream dis=new DataInputStream(bais);
			int saved=dis.readInt();
			rs.closeRecordStore();
			dis.close();
			bais.close();
			
			return saved;
		} catch (Exception e) {
		}			
		return 1;
	
	}
	public String[][] loadList() {
		// Five entries of three strings each, kept in one record as fifteen UTF strings in row
		// order.
		String [][] list=new String[5][3];
		try {
			RecordStore rs=RecordStore.openRecordStore("list",true);
			if(rs.getNumRecords()==0){  //no list
				//make a default list and save it
				ByteArrayOutputStream baos=new ByteArrayOutputStream();
				DataOutputStream dos=new DataOutputStream(baos);
				for(int i=0;i<list.length;i++){
					 dos.writeUTF("----");
					 dos.writeUTF("--");
					 dos.writeUTF("---");
				}				
				byte[] data=baos.toByteArray();
				rs.addRecord(data, 0, data.length);								
			}
			rs.closeRecordStore();
			rs=RecordStore.openRecordStore("list",false);
			byte[] b=rs.getRecord(1);
			ByteArrayInputStream bais=new ByteArrayInputStream(b);
			DataInputStream dis=new DataInputStream(bais);
			for(int i=0;i<list.length;i++){
				list[i][0]=dis.readUTF();
				list[i][1]=dis.readUTF();
				list[i][2]=dis.readUTF();
			}
			rs.closeRecordStore();
			dis.close();
			bais.close();
			return list;
			
			} catch (Exception e) {
				return null; }
		
		
				
	}

	//返回地图数据
	public short[][] loadLevelMap(int level) {
		// Maps are 12 rows by 16 columns read row by row, one byte per cell as 0 to 255, so a
		// level file needs 192 bytes. Cells past the end of the file get -1, and a missing file
		// returns null.
		short[][] map=new short[12][16];
		InputStream is;
		
		try {
			is=getClass().getResourceAsStream("/level"+level+".bin");
			for(int j=0;j<map.length;j++)
				for(int k=0;k<map[0].length;k++)
				 {
					map[j][k]=(short) is.read();
				 }
			is.close();
			return map;
		} catch (Exception e) {
			return null;
		}	
		
	}

	public int getPassThreshold() {	
		
		try {
			RecordStore rs=RecordStore.openRecordStore("ifPass",true);
			// First use stores and returns 100, and any storage error also returns 100.
			if(rs.getNumRecords()==0){  //no threshold
				ByteArrayOutputStream baos=new ByteArrayOutputStream();
				DataOutputStream dos=new DataOutputStream(baos);
				dos.writeInt(100);
				int $=100;
				byte[] data=baos.toByteArray();				
				rs.addRecord(data, 0, data.length);	
				rs.closeRecordStore();
				dos.close();
				baos.close();
				return $;
			}
			byte[] record=rs.getRecord(1);
			ByteArrayInputStream bais=new ByteArrayInputStream(record);
			DataInputStream dis=new DataInputStream(bais);
			int $=dis.readInt();
			rs.closeRecordStore();
			dis.close();
			bais.close();
			return $;
		} catch (Exception e) {
		}			
		return 100;
	}
	public int loadSoundState(){
		//cached after the first read
		if(soundState!=-1)
			return soundState;
		try {
			RecordStore rs=RecordStore.openRecordStore("soundState",true);
			if(rs.getNumRecords()==0){  //no state saved yet
				ByteArrayOutputStream baos=new ByteArrayOutputStream();
				DataOutputStream dos=new DataOutputStream(baos);
				int state=1;
				dos.writeInt(state);
				soundState=state;
				byte[] data=baos.toByteArray();				
				rs.addRecord(data, 0, data.length);	
				rs.closeRecordStore();
				dos.close();
				baos.close();
				return soundState;
			}
			byte[] record=rs.getRecord(1);
			ByteArrayInputStream bais=new ByteArrayInputStream(record);
			DataInputStream dis=new DataInputStream(bais);
			int state=dis.readInt();
			soundState=state;
			rs.closeRecordStore();
			dis.close();
			bais.close();
			return state;
		} catch (Exception e) {
		}			
		return 1;
		
	}
	public String readTextResource(String textPath)  {
		String text=null;
		byte[] buf=new byte[1024];
		InputStream is=getClass().getResourceAsStream(textPath);
		try {
			int len=is.read(buf);
			// Keeps only one read of up to 1024 bytes and drops its last byte, so a 10 byte file
			// gives 9. An empty file makes the length negative and returns null.
			text=new String(buf, 0, len-1);
		} catch (Exception e) {
			return null;
		} finally {
			try {
				is.close();
			} catch (Exception e) {
			}
		}
		
		return text ;
	}
	public Player player;
	
	public void playMusic(int index,int loopCount) {
		try {					
			// A new player is built only when the track changes, compared as a byte so 1 and 257
			// match. Otherwise the current player is started again.
			if(currentTrack!=(byte)index){
				currentTrack=(byte)index;
				
			if(player!=null){
				player.stop();				
				player.close();
				player=null;
				}
			
			player=Manager.createPlayer(getClass().getResourceAsStream("/"+index+".mid"), "audio/midi");			
			player.prefetch();
			player.realize();		
			player.setLoopCount(loopCount);
			}
			player.start();
		} catch (Exception e){ 
			}
		
	}
	public void saveLevel(int level){
		ByteArrayOutputStream b=new ByteArrayOutputStream();
		DataOutputStream d=new DataOutputStream(b);
		try {
			// Each save deletes the whole store first so the new value lands in record 1, which
			// the loaders read with getRecord(1).
			RecordStore.deleteRecordStore("level");
		} catch (Exception e) {}
		
		try {
		d.writeInt(level);
		RecordStore store=RecordStore.openRecordStore("level",true); 
		byte[]clear=b.toByteArray();		
		b.close();
		d.close();
		store.addRecord(clear, 0, clear.length);
		store.closeRecordStore();
		} catch (Exception e) { }
		}
		
	public boolean saveList(String[][] score){
		
		ByteArrayOutputStream b=new ByteArrayOutputStream();
		DataOutputStream d=new DataOutputStream(b);
		
		try {
			RecordStore.deleteRecordStore("list");
		} catch (Exception e) {}
					
		try {
			// Every row given is written, so a list longer than five keeps extra rows that
			// loadList ignores. A null field throws, and the method returns false.
			for(int i=0;i<score.length;i++){
				d.writeUTF(score[i][0]);
				d.writeUTF(score[i][1]);
				d.writeUTF(score[i][2]);
			}	
			RecordStore store=RecordStore.openRecordStore("list",true); 
			byte[]clear=b.toByteArray();
			b.close();
			d.close();
			store.addRecord(clear, 0, clear.length);
			store.closeRecordStore();
			return true;
			} catch (Exception e) { return false; }
			
			
	}
	public void savePassThreshold(int pass) {
			ByteArrayOutputStream b=new ByteArrayOutputStream();
			DataOutputStream d=new DataOutputStream(b);
			try {
				RecordStore.deleteRecordStore("ifPass");
			} catch (Exception e) {}
						
			try {
				d.writeInt(pass);
				RecordStore store=RecordStore.openRecordStore("ifPass",true); 
				byte[]clear=b.toByteArray();
				b.close();
				d.close();
				store.addRecord(clear, 0, clear.length);
				store.closeRecordStore();				
				} catch (Exception e) {  }
	}
	public void saveSoundState(int i) {
		this.soundState=i;
		ByteArrayOutputStream b=new ByteArrayOutputStream();
		DataOutputStream d=new DataOutputStream(b);
		try {
			RecordStore.deleteRecordStore("soundState");
		} catch (Exception e) {}
					
		try {
			d.writeInt(i);
			RecordStore store=RecordStore.openRecordStore("soundState",true); 
			byte[]clear=b.toByteArray();
			b.close();
			d.close();
			store.addRecord(clear, 0, clear.length);
			store.closeRecordStore();				
			} catch (Exception e) {  }
		}
	public void stopMusic(){
		if(player!=null){
			try {
				player.deallocate();
				player.stop();
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
			
		}
	}

	
}
