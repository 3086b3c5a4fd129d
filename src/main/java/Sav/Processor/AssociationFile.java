package Sav.Processor;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * Block file: a 32-byte header, then 8192-byte blocks. Block a starts at a*8192+32, so block 3 is
 * at 24608. Freed blocks are listed in chained free-list blocks.
 */
class AssociationFile
{	RandomAccessFile raf;
	File file;
	/**
	 * spaceAddress: -1 means the free list is not loaded yet, 0 means there is no free list, and
	 * any other value is the block holding it.
	 */
	int endAddress = 0;
	int spaceAddress = 0;
	byte[] spaceBlock;
	int spaceContinue;
	int spacePos;
	int spaceEnd;
	Trace newSpace = new Trace();
	Trace step;
	String path;
	int number;
	byte[] initBlock;
	boolean modifiable;

	AssociationFile()
	{	modifiable = true;
	}
	
	AssociationFile(String path, boolean modifiable)throws java.io.IOException
	{	this.path = path;
		file = new File(path);
		if(!file.exists())
		{	this.modifiable = modifiable;
			return;
		}
		if(modifiable && !file.canWrite())
			throw new SecurityException("\nNon-modifiable file "+path);
		else if(!modifiable && !file.canRead())
			throw new SecurityException("\nNon-readable file "+path);
		this.modifiable = modifiable;
		open();
	}
	
	/**
	 * While the file does not exist, addresses are just counted up. Otherwise free-list entries
	 * are handed out first.
	 */
	int alloc()throws java.io.IOException
	{	Int1 length = new Int1(0);
		Int1 address = new Int1(0);
		if(file == null || !file.exists())
			return endAddress++;
		if(raf == null)
			open();
		if(spaceAddress < 0)
		{	spaceBlock = new byte[PN.blockLength];
			// The free list lives in the last block. It is used only if the byte after its entries
			// is 192 or more, which marks a continuation address.
			spaceAddress = endAddress - 1;
			raf.seek(((long)spaceAddress << PN.shiftAddress) + PN.dataBegin);
			if(raf.read(spaceBlock) < PN.blockLength)
				throw new java.io.EOFException("\nspaceAddress == " + spaceAddress);
			PN.readSize(spaceBlock, 0, length);
			spaceEnd = 2 + length.value;
			if(spaceEnd < PN.blockLength && (spaceBlock[spaceEnd]&PN.SYMBOL) >= PN.ADDRESS)
			{	spacePos = 2;
				PN.readAddress(spaceBlock, spaceEnd, address);
				spaceContinue = address.value;
			}
			else
			{	spaceBlock = null;
				spaceAddress = 0;
			}
		}
		if(spaceAddress == 0)
			return endAddress++;
		if(spacePos < spaceEnd)
		{	spacePos = PN.readAddress(spaceBlock, spacePos, address);
			return address.value;
		}
		// The list is used up, so the block that held it is handed out last.
		if(spaceContinue == 0)
		{	spaceAddress = 0;
			spaceBlock = null;
			return endAddress - 1;
		}
		// A continuation block is emptied by reading it, so it is queued to be freed again.
		step.next = new Trace(spaceContinue);
		step = step.next;
		raf.seek(((long)spaceContinue << PN.shiftAddress) + PN.dataBegin);
		raf.read(spaceBlock);
		PN.readSize(spaceBlock, 0, length);
		spacePos = 2;
		spaceEnd = spacePos + length.value;
		PN.readAddress(spaceBlock, spaceEnd, address);
		spaceContinue = address.value;
		spacePos = PN.readAddress(spaceBlock, spacePos, address);
		return address.value;
	}
	
	void close()throws java.io.IOException
	{	if(raf != null)
		{	raf.close();
			raf = null;
			// Resetting everything makes the next open() re-derive endAddress and reload the free
			// list.
			spaceAddress = 0;
			endAddress = 0;
			spaceBlock = null;
			spaceContinue = 0;
			spacePos = 0;
			spaceEnd = 0;
			newSpace = new Trace();
			step = newSpace;
		}
	}

	void closeSaving()throws java.io.IOException
	{	if(newSpace.next == null)
			return;
		Int1 length = new Int1(0);
		Int1 address = new Int1(0);
		// 11 bytes are kept back for the continuation address and the three closing bytes.
		int end = PN.blockLength - 11;
		int offset;
		if(spaceAddress <= 0)
			spaceBlock = new byte[PN.blockLength];
		if(spaceAddress < 0)
		{	spaceAddress = endAddress - 1;
			raf.seek(((long)spaceAddress << PN.shiftAddress) + PN.dataBegin);
			if(raf.read(spaceBlock) < PN.blockLength)
				throw new java.io.EOFException("\nspaceAddress == " + spaceAddress);
			PN.readSize(spaceBlock, 0, length);
			spaceEnd = 2 + length.value;
			if(spaceEnd < PN.blockLength && (spaceBlock[spaceEnd]&PN.SYMBOL) >= PN.ADDRESS)
			{	spacePos = 2;
				PN.readAddress(spaceBlock, spaceEnd, address);
				spaceContinue = address.value;
			}
			else
				spaceAddress = 0;
		}
		if(spaceAddress == 0)
		{	spaceAddress = endAddress++;
			spaceContinue = 0;
			spacePos = 2;
			spaceEnd = 2;
		}
		step = newSpace;
		while(step.next != null)
		{	step = step.next;
			if(spaceEnd > end)
			{	// block is full: store it in the freed block of the current step
				PN.writeAddress(spaceContinue, spaceBlock, spaceEnd);
				PN.writeSize(spaceEnd - 2, spaceBlock, 0);
				spaceContinue = step.sign;
				raf.seek(((long)spaceContinue << PN.shiftAddress) + PN.dataBegin);
				raf.write(spaceBlock);
				spaceEnd = 2;
				continue;
			}
			spaceEnd = PN.writeAddress(step.sign, spaceBlock, spaceEnd);
		}
		newSpace.next = null;
		step = newSpace;
		// The final block closes with the continuation and three marker bytes, and is written at
		// spaceAddress.
		offset = PN.writeAddress(spaceContinue, spaceBlock, spaceEnd);
		spaceBlock[offset++] = (byte)209;
		spaceBlock[offset++] = (byte)224;
		spaceBlock[offset] = (byte)226;
		PN.writeSize(spaceEnd - 2, spaceBlock, 0);
		raf.seek(((long)spaceAddress << PN.shiftAddress) + PN.dataBegin);
		raf.write(spaceBlock);
	}
	
	boolean delete()throws java.io.IOException
	{	if(file == null || !file.exists())
			return true;
		close();
		if(!file.delete())
			return false;
		// Temp numbers go back to the pool, and the file with them. The highest number just lowers
		// the counter.
		if(number != 0)
		{	synchronized(PN.freeTempAss)
			{	if(number == PN.numTempAss)
					PN.numTempAss--;
				else
				{	Trace f = new Trace(number);
					f.next = PN.freeTempAss.next;
					PN.freeTempAss.next = f;
				}
				number = 0;
				file = null;
			}
		}
		return true;
	}

	void free(int address)
	{	step.next = new Trace(address);
		step = step.next;
	}
	
	String getAbsolutePath()
	{	if(file == null)
			return null;
		return file.getAbsolutePath();
	}
	
	void init()throws java.io.IOException
	{	if(raf != null)
			return;
		if(file == null)
			synchronized(PN.freeTempAss)
			{	do
				{	if(PN.freeTempAss.next != null)
					{	Trace f = PN.freeTempAss.next;
						PN.freeTempAss.next = f.next;
						number = f.sign;
					}
					else
						number = ++PN.numTempAss;
					path = "~Temp" + number + ".ass";
					file = new File(path);
				}while(file.exists() && !file.delete());
			}
		raf = new RandomAccessFile(file, "rw");
		raf.writeBytes("Sav Processor 3.0, ");
		raf.seek(28);
		raf.writeInt(521);
		newSpace = new Trace();
		step = newSpace;
	}
	
	boolean open()throws java.io.IOException
	{	if(file == null || !file.exists())
			return false;
		if(raf != null)
			return true;
		// File length is turned into a block count, e.g. 32+3*8192 bytes gives 3.
		endAddress = (int)((file.length() - PN.dataBegin) >> PN.shiftAddress);
		if(!modifiable)
			raf = new RandomAccessFile(file, "r");
		else
		{	if(endAddress > 1)
				spaceAddress = -1;
			step = newSpace;
			raf = new RandomAccessFile(file, "rw");	
		}
		initBlock = new byte[PN.dataBegin];
		raf.seek(0);
		if(raf.read(initBlock) < PN.dataBegin)
			throw new java.io.EOFException("");
		if(!new String(initBlock, 0, 13).equals("Sav Processor"))
		{	raf.close();
			throw new IncompatibleDataException();
		}
		int pos = 14;
		// The 3-character version at offset 14 is compared as text, not numerically.
		if((new String(initBlock, pos, 3)).compareTo("3.0") < 0)
		{	raf.close();
			throw new OldVersionException(new String(initBlock, 0, pos+3));
		}
		return true;
	}

	void openSaving()throws java.io.IOException
	{	if(!open())
			init();
		if(spaceAddress <= 0)
			return;
		// Entries already handed out are dropped and the rest moved to the front. The block is
		// written back so the on-disk list matches.
		int length = spaceEnd - spacePos;
		byte[] bb = spaceBlock;
		spaceBlock = new byte[PN.blockLength];
		System.arraycopy(bb, spacePos, spaceBlock, 2, length);
		spacePos = 2;
		spaceEnd = spacePos + length;
		PN.writeSize(length, spaceBlock, 0);
		PN.writeAddress(spaceContinue, spaceBlock, spaceEnd);
		raf.seek(((long)spaceAddress << PN.shiftAddress) + PN.dataBegin);
		raf.write(spaceBlock);
	}
	
	byte[] read(int address)throws java.io.IOException
	{	if(file == null || !file.exists())
			return null;
		if(raf == null)
			if(!open())
				return null;
		byte[] bb = new byte[PN.blockLength];
		int pos;
		if(address == 0)
		{	byte[] ReadIdentif = new byte[3];
			raf.seek(0);
			if(raf.read(ReadIdentif) < 3)
				throw new java.io.EOFException("\naddress == " + address);
			pos = 0;
			// the file has to begin with "Sav"
			if(ReadIdentif[pos++] != 83 || ReadIdentif[pos++] != 97 || ReadIdentif[pos] != 118)
				throw new java.io.IOException();
		}
		raf.seek(((long)address << PN.shiftAddress) + PN.dataBegin);
		if(raf.read(bb) < PN.blockLength)
			throw new java.io.EOFException("\naddress == " + address);
		return bb;
	}
	
	void write(byte[] bb, int address)throws java.io.IOException
	{	if(raf == null)
			if(!open())
				return;
		raf.seek(((long)address << PN.shiftAddress) + PN.dataBegin);
		raf.write(bb);
	}
}
