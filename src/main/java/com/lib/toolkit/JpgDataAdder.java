/*
 * Appends arbitrary bytes after the end of the JPEG image in a file, and reads or removes them
 * again. resolvePicture walks the file's marker segments by their length fields up to the image's
 * end marker. It returns the offset just past that marker, which is the image's own length;
 * everything after it counts as added data. deleteData truncates the file to that length, and
 * setData truncates and then appends, so each set replaces the earlier data instead of stacking.
 * getData reads from wherever the parse left the file pointer to the end of the file, and text is
 * stored as bytes in the given charset, UTF-8 by default.
 */
package com.lib.toolkit;

import java.io.File;
import java.io.RandomAccessFile;

public class JpgDataAdder 
{
	
	
	/**
	 * 向JPG图片文件中追加文字，这些文字将可以通过jpg文件的查看器截取
	 * ，当text长度<=0的时候，将删除先前设置的数据
	 * @param filePath (图片文件所在路径)
	 * @param text (需要设置的文字数据)
	 * @param languageCoding(需要设置的文字数据编码,当此项为null或长度为0，将使用"UTF-8"编码)
	 * @return (操作是否成功)
	 */
	public boolean setText(String filePath,String text,String languageCoding) throws Exception
	{
		boolean res = false;
		
		// Empty or null text only removes earlier data. The result is true whenever the file could
		// be parsed, even if nothing had been appended. An unknown charset name throws.
		if(text == null || text.length() == 0)
		{
			res = deleteData(filePath)!=-1;
		}
		else if(languageCoding == null||languageCoding.length()==0)
		{
			res = setData(filePath,text.getBytes("UTF-8"));
		}
		else
		{
			res = setData(filePath,text.getBytes(languageCoding));
		}
		
		return res;
	}
	
	/**
     * 向JPG图片文件中追加数据，这些数据将可以通过jpg文件的查看器截取<br>
     * ，当data为null的时候，将删除先前设置的数据
     * @param filePath (图片文件所在路径)
     * @param data (需要设置的文字数据)
     * @return (操作是否成功)
     * @throws Exception 
     */
    public boolean setData(String filePath,byte[] data) throws Exception
    {
    	boolean res = false;
    	
    	// Removing first puts the new bytes right after the image's end. It also means a failed
    	// parse appends nothing and returns false.
    	if(deleteData(filePath)!=-1)
    	{
    		// A null data array turns the call into a plain removal that reports success.
    		if(data == null)
        	{
        		res = true;
        	}
        	else
        	{
        		File file = new File(filePath);
            	if(file.exists()&&(!file.isDirectory()))
            	{
            		RandomAccessFile ranFile =  new RandomAccessFile(file,"rw");
            		long end = ranFile.length();
            		ranFile.seek(end);
            		ranFile.write(data);
            		ranFile.close();
            		res = true;
            	}
        	}
    	}
    	
    	return res;
    }
    
    /**
     * 删除JPG图片中内嵌的数据
     * 删除成功或者之前未设置内嵌数据，将返回文件的原始数据长度，否则返回-1
     * @param filePath
     * @throws Exception 
     */
    public long deleteData(String filePath) throws Exception
    {
    	long res = -1;
    	
    	if(filePath == null || filePath.length() == 0)
    	{
    		return res;
    	}
    	
    	File file = new File(filePath);
    	if(!file.exists())
    	{
    		return res;
    	}
    	
    	if(!file.isFile())
    	{
    		return res;
    	}
    	
    	// The file is opened "rw", so it must be writable even when nothing has been appended.
    	RandomAccessFile ranFile = new RandomAccessFile(file,"rw");
    	try
    	{
	    	res = resolvePicture(ranFile);
	    	if(res!=-1)
	    	{
	    		// Cuts everything past the image end; when nothing had been appended the length is
	    		// unchanged.
	    		ranFile.setLength(res);
	    	}
    	}
    	finally
    	{
    		ranFile.close();
    	}
    	return res;
    }
    
    /**
     * 如果图片文件中已经有追加过的文字数据,则该方法将返回数据字节,否则将返回null或空字节
     * @param filePath (文件所在路径)
     * @return (文字字节,当文件未含数据时,将返回null或空字节)
     */
    public byte[] getData(String filePath) throws Exception
    {
    	byte[] res = null;
    	
    	if(filePath == null || filePath.length() == 0)
    	{
			return res;
		}
    	
    	File file = new File(filePath);
    	if((!file.exists()) || (!file.isFile()))
    	{
    		return res;
    	}
    	
    	RandomAccessFile ranFile = new RandomAccessFile(file,"rw");
    	try
    	{
	    	// Relies on resolvePicture leaving the file pointer exactly at fileDataBegin. The loop
	    	// below then copies only the appended bytes.
	    	long fileDataBegin = resolvePicture(ranFile);
	    	if(fileDataBegin == -1)
	    	{
	    		return res;
	    	}
	    	
	    	// For a 10,000-byte file whose image ends at 9,980 the array holds 20 bytes; with
	    	// nothing appended it is empty, not null.
	    	res = new byte[(int) (file.length()-fileDataBegin)];
	    	byte[] readBuffer = new byte[2048];
	    	int readLen = 0;
	    	int readData = 0;
	    	while(true)
	    	{
	    		readData = ranFile.read(readBuffer);
	    		if(readData == -1)
	    			break;
	    		
	    		System.arraycopy(readBuffer, 0, res, readLen, readData);
	    		readLen += readData;
	    	}
    	}
    	finally
    	{
    		ranFile.close();
    	}
    	
    	return res;
    }
	
    /**
     * 如果图片文件中已经有追加过的文字数据,则该方法将返回数据字符串,否则将返回null
     * @param filePath (文件所在路径)
     * @param languageCoding (文字编码格式,如果这项为null或长度为0，将使用"UTF-8"编码)
     * @return
     * @throws Exception
     */
    public String getText(String filePath,String languageCoding) throws Exception {
    	
    	// Null means the path is bad or the file could not be parsed; an empty string means no
    	// data was appended.
    	byte[] data = getData(filePath);
    	if(data == null)
    	{
    		return null;
    	}else
    	{
    		if(languageCoding == null || languageCoding.length() == 0)
    		{
    			return new String(data,"UTF-8");
    		}
    		else
    		{
    			return new String(data,languageCoding);
    		}
    	}
	}
    
    /**
     * @param ranFile
     * @throws Exception
     * @return (当返回的数值为-1,表示文件无法解析或文件中无数据,当不为-1时,将返回图片文件本来应有的字节长度)
     */
    public long resolvePicture(RandomAccessFile ranFile) throws Exception
    {
    	if(ranFile == null)
    		return -1;
    	
    	long len = ranFile.length();
    	// seek mirrors the file pointer. The first loop reads two bytes at a time from offset 0
    	// until the value 65496 appears.
    	int seek = 0;
    	int sign = 0;
    	while(seek < len)
    	{
    		seek+=2;
    		sign = ranFile.readShort()&0xffff;
    		if(sign == 65496)
    		{
    			break;
    		}
    	}
    	
    	// Reaching the end without finding that value means the file is not parsed and -1 is
    	// returned.
    	if(seek == len)
    	{
    		return -1;
    	}
		
    	boolean picDataResolved = false;
		//解析属性哪
		long seekLen = 0;
		/*insure seek<len, otherwise it reach the end of the file; 
		  insure sign != EOI(65497), otherwise it reach the end of the pic file*/
		int picDataEndPosition = -1; 
		
		while(true)
		{
			if(sign == 65497||seek >= len)
				break;
			seekLen = 0;
			sign = ranFile.readShort()&0xffff;
			
			seek+=2;
			if(sign == 65497)
			{
				// The end marker has no length field, so the position right after its two bytes is
				// the image length.
				picDataEndPosition = seek;
				break;
			}
			System.out.println("sign: " + Integer.toHexString(sign));
			
			System.out.println("seek1: " + ranFile.getFilePointer());
			// Every branch calls a resolver that reads the 2-byte length after the marker and
			// skips the rest of the segment. seekLen is that length, which counts its own two
			// bytes.
			switch(sign)
			{
			case 0xFFE0:
				//找到数据
				seekLen = resolveApp0(ranFile);
				break;
			case 0xFFDB:
				//找到数据
				seekLen = resolveDQT(ranFile);
				break;
			case 0xFFC0:
				//找到数据
				seekLen = resolveSOF0(ranFile);
				break;
			case 0xFFC4:
				//找到数据
				seekLen = resolveDHT(ranFile);
				break;
			case 0xFFDD:
				//找到数据
				seekLen = resolveDRI(ranFile);
				break;
			case 0xFFDA:
				//找到数据
				seekLen = resolveSOS(ranFile);
				// The SOS header is skipped, then resolveJPGData scans the compressed data from
				// absolute offset seek+seekLen and returns the bytes it consumed through the end
				// marker. Finishing the scan ends the parse.
				seekLen += resolveJPGData(seek+seekLen, ranFile);
				picDataResolved = true;
				break;
			case 0xFFE1:
				//找到数据
				seekLen = resolveAppn(ranFile);
				break;
			case 0xFFE2:
				//找到数据
				seekLen = resolveAppn(ranFile);
				break;
			case 0xFFE3:
				//找到数据
				seekLen = resolveAppn(ranFile);
				break;
			case 0xFFE4:
				//找到数据
				seekLen = resolveAppn(ranFile);
				break;
			case 0xFFE5:
				//找到数据
				seekLen = resolveAppn(ranFile);
				break;
			case 0xFFE6:
				//找到数据
				seekLen = resolveAppn(ranFile);
				break;
			case 0xFFE7:
				//找到数据
				seekLen = resolveAppn(ranFile);
				break;
			case 0xFFE8:
				//找到数据
				seekLen = resolveAppn(ranFile);
				break;
			case 0xFFE9:
				//找到数据
				seekLen = resolveAppn(ranFile);
				break;
			case 0xFFEA:
				//找到数据
				seekLen = resolveAppn(ranFile);
				break;
			case 0xFFEB:
				//找到数据
				seekLen = resolveAppn(ranFile);
				break;
			case 0xFFEC:
				//找到数据
				seekLen = resolveAppn(ranFile);
				break;
			case 0xFFED:
				//找到数据
				seekLen = resolveAppn(ranFile);
				break;
			case 0xFFEE:
				//找到数据
				seekLen = resolveAppn(ranFile);
				break;
			case 0xFFF0:
				//找到数据
				seekLen = resolveAppn(ranFile);
				break;
			default:
				//其余标记段(如注释、渐进式帧头)同样按长度跳过
				seekLen = resolveAppn(ranFile);
				break;
			}
			System.out.println("seeklen: " + seekLen);
			
			System.out.println("seek2: " + ranFile.getFilePointer());
			System.out.println();
			if(seekLen > 0)
			{
				seek+=seekLen;
				
				// After each segment this marks the current end of known image data. After the
				// scan it is the offset just past the end marker.
				picDataEndPosition = seek;
			}
			
			if(picDataResolved)
			{
				break;
			}
		}
		return picDataEndPosition;
    }
    
    /**
     * resolve the app0
     * @param ranFile
     * @throws Exception
     * @return (the seek len)
     */
    public int resolveApp0(RandomAccessFile ranFile) throws Exception
    {
    	// The length field includes its own two bytes, so skipping res-2 leaves the pointer on the
    	// next marker. A length of 16 skips 14 bytes, and the caller then adds 16 to seek.
    	int res = ranFile.readShort()&0xffff;
    	ranFile.skipBytes(res-2);
    	return res;
    }
    
    /**
     * resolve the appn
     * @param ranFile
     * @throws Exception
     * @return (the seek len)
     */
    public int resolveAppn(RandomAccessFile ranFile) throws Exception
    {
    	// Also used for every marker without its own resolver, so those segments must carry a
    	// 2-byte length right after the marker.
    	int res = ranFile.readShort()&0xffff;
    	ranFile.skipBytes(res-2);
    	return res;
    }
    
    /**
     * resolve the DQT
     * @param ranFile
     * @throws Exception
     * @return (the seek len)
     */
    public int resolveDQT(RandomAccessFile ranFile) throws Exception
    {
    	int res = ranFile.readShort()&0xffff;
    	ranFile.skipBytes(res-2);
    	return res;
    }
    
    /**
     * resolve the SOF0
     * @param ranFile
     * @throws Exception
     * @return (the seek len)
     */
    public int resolveSOF0(RandomAccessFile ranFile) throws Exception
    {
    	int res = ranFile.readShort()&0xffff;
    	ranFile.skipBytes(res-2);
    	return res;
    }
    
    /**
     * resolve the DHT
     * @param ranFile
     * @throws Exception
     * @return (the seek len)
     */
    public int resolveDHT(RandomAccessFile ranFile) throws Exception
    {
    	int res = ranFile.readShort()&0xffff;
    	
    	ranFile.skipBytes(res-2);
    	return res;
    }
    
    /**
     * resolve the DRI
     * @param ranFile
     * @throws Exception
     * @return (the seek len)
     */
    public int resolveDRI(RandomAccessFile ranFile) throws Exception
    {
    	int res = ranFile.readShort()&0xffff;
    	ranFile.skipBytes(res-2);
    	return res;
    }
    
    /**
     * resolve the SOS
     * @param ranFile
     * @throws Exception
     * @return (the seek len)
     */
    public int resolveSOS(RandomAccessFile ranFile) throws Exception
    {
    	// Leaves the pointer at the first byte of compressed data, where resolveJPGData starts
    	// reading.
    	int res = ranFile.readShort()&0xffff;
        
        ranFile.skipBytes(res-2);
    	return res;
    }
    
    /**
     * resolve the JPG data
     * @param beginSeek (jpg seek len)
     * @param ranFile
     * @throws Exception
     * @return (the seek len)
     */
    public long resolveJPGData(long beginSeek,RandomAccessFile ranFile) throws Exception
    {
    	// beginSeek must equal the file pointer on entry, since every re-seek below is absolute
    	// from it.
    	long res = 0;
    	long seek = beginSeek;
    	
    	long endLen = ranFile.length();
    	byte[] readBuffer = new byte[8192];
    	int resolveIndex = 0;
    	
    	System.out.println("before find data seeked: " + beginSeek+" , "+ranFile.getFilePointer()+" , "+endLen);
    	
    	long endFileSeek = 0;
    	while(seek < endLen)
    	{
	    	int readLen = ranFile.read(readBuffer);
	    	System.out.println("\n"+"read len [0]: " + readLen+" , "+endLen);
	    	// A single byte left cannot hold the end marker.
	    	if(readLen == -1 || readLen == 1)
	    		break;

	    	// An odd length leaves the last byte uncounted; the re-seek below rereads it with its
	    	// neighbour on the next pass.
	    	if(readLen%2 != 0)
	    	{
	    		readLen--;
	    	}
	    	System.out.println("read len: " + readLen);
	    	resolveIndex = 0;
	    	
    		
	    	int data1,data2;
	    	for(int i=0;i<readLen;i++)
	    	{
	    		data1 = readBuffer[i];
	    		data1 &= 0xff;
	    		
	    		// resolveIndex counts the bytes of this buffer taken as consumed; the switch adds
	    		// the second byte of any pair it skips.
	    		resolveIndex++;
	    		if(data1 == 0xff)
	    		{
	    			if(i+1<readLen)
	    			{
		    			data2 = readBuffer[i+1];
			    		data2 &= 0xff;
			    		System.out.print(Integer.toHexString(data1));
			    		System.out.print(Integer.toHexString(data2));
			    		System.out.print("  ");
			    		
			    		switch(data2)
			    		{
			    		// A 0xff followed by 0x00 is treated as data, and both bytes are consumed.
			    		case 0x00:
			    			i+=1;
			    			resolveIndex++;
			    			break;
			    		// For 0xff 0xff only the first byte is counted, and the second is examined
			    		// again as a possible pair start.
			    		case 0xff:
			    			break;
			    		case 0xd9:
			    			//resolve the file end
			    			i+=1;
			    			resolveIndex++;
			    			// For data "12 34 FF D9" resolveIndex reaches 4. The method returns
			    			// endFileSeek + 4 and leaves the pointer just past the end marker.
			    			res = endFileSeek+resolveIndex;
			    			ranFile.seek(beginSeek+endFileSeek+resolveIndex);
			    			return res;
		    			// For these values the pair and the two bytes after it are counted, four
		    			// in all.
		    			case 0xd0:
		    			case 0xd1:
		    			case 0xd2:
		    			case 0xd3:
		    			case 0xd4:
		    			case 0xd5:
		    			case 0xd6:
		    			case 0xd7:
			    			i+=3;
			    			resolveIndex+=3;
			    			break;
			    		default:
			    			
				    		i+=1;
				    		resolveIndex++;
			    			break;
			    		}
	    			}
	    			else
	    			{
	    				// A 0xff in the buffer's last slot is uncounted and the pass ends, so it
	    				// is reread together with the byte that follows it.
	    				resolveIndex--;
	    				break;
	    			}
	    		}
	    	}
    	
    		endFileSeek += resolveIndex;
    		seek += resolveIndex;
    		
    		// Moves the pointer to the first unconsumed byte, undoing whatever the buffer read
    		// past.
    		ranFile.seek(beginSeek+endFileSeek);
    		System.out.println("\n"+"find data seeked: " + seek+" , "+ranFile.getFilePointer());
    	}
    	
    	// Returns 0 when no end marker is found before the end of the file.
    	return res;
    }
}
