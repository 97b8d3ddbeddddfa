/*
 * Drives code generation. It first checks the packet definitions for duplicates, then asks
 * PacketGen for the source of each chosen PacketDef and writes it as <name>Packet.java in UTF-8.
 * Helper methods decode saved binary packets, print them as hex and JSON, and send a packet
 * through encoding again to compare the bytes.
 */
package pkt.def_gen;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import pkt.codec.msgpack.InvalidMsgPackDataException;
import pkt.def.PacketDef;
import pkt.java.CompressMode;
import pkt.java.InterfacePacket;
import pkt.java.PacketDecodeException;
import pkt.java.PacketEncodeException;
import pkt.util.BArray;

import share.log.SLog4J;
import share.util.FileUtil;

public class Main
{
	/**
	 * path is joined directly to the file name, so it needs a trailing separator; the two flags
	 * only add console output.
	 */
	public static void gen(String path,boolean bPrintDef,boolean bPrintJavaCode) throws IOException
	{
		PacketDef.checkDuplicated();
		
		for (PacketDef p : PacketDef.values())
		{
			if (bPrintDef)
				System.out.println("p="+p);
			
			// Definitions whose needCodeGen is false are skipped and get no file.
			if (p.needCodeGen())
			{
				String javaCode = genJavaCode("public",p);
				if (bPrintJavaCode)
					System.out.println(javaCode);	
				
				FileUtil.saveString(path+p.name()+"Packet.java", javaCode,"UTF-8");
			}
		}
	}

	/**
	 * Writes to a fixed source folder relative to the working directory, deletes any existing file
	 * first, and generates every given definition whatever its needCodeGen is.
	 */
	public static void gen(PacketDef[] pkts) throws IOException
	{
		PacketDef.checkDuplicated();

		for (PacketDef p : pkts)
		{
			File file = new File("src/main/java/pkts/"+p.name()+"Packet.java");
			if (file.exists())
				file.delete();

			String javaCode = genJavaCode("public", p);
			FileUtil.saveString("src/main/java/pkts/"+p.name()+"Packet.java", javaCode,"UTF-8");

		}
	}
	
	/**
	 * The modifier is passed on to PacketGen; every caller in this class passes "public".
	 */
	static String genJavaCode(String dataMemberModifier,PacketDef p)
	{
		return PacketGen.genPacketClass(dataMemberModifier,p);
	}
	static String genJavaCode(PacketDef p)
	{
		return PacketGen.genPacketClass(p);
	}
	
	/**
	 * Prints one definition and, if it needs code generation, its source; no file is written.
	 */
	public static void gen_one(PacketDef p) throws IOException
	{

			System.out.println("p="+p);
			if (p.needCodeGen())
			{
				String javaCode = genJavaCode("public",p);
				System.out.println(javaCode);	
			}
	}
	
	public static void main(String[] args) throws IOException, PacketDecodeException, PacketEncodeException
	{

		System.out.println("Main...start");
		SLog4J.init();
		
		// The output folder is created if it is missing, before gen writes into it.
		File file=new File("G:/pkt_code_gen/");
		if(!(file.exists()))
		{
			file.mkdirs();
		}
        	
	    gen("G:/pkt_code_gen/",false,false);
	}
	/**
	 * Prints the raw bytes as hex, then decodes them with InterfacePacket.fromBinary and prints
	 * the JSON form; decoding errors are passed to the caller.
	 */
	static void printPkt(byte[] data) throws PacketDecodeException, InvalidMsgPackDataException
	{
		System.out.println("------------------------------------");
		System.out.println(new BArray(data).toHexString());
		
		InterfacePacket ret = InterfacePacket.fromBinary(data);
		
		System.out.println(ret.toJsonString());
	}
	
	static void testAll() throws PacketDecodeException, PacketEncodeException, InvalidMsgPackDataException
	{

	}
	static void testSavedPacket(String fileName) throws PacketDecodeException, InvalidMsgPackDataException
	{
		byte[] data = FileUtil.loadBytes(fileName);
		System.out.println(new BArray(data).toHexString());
		InterfacePacket p = InterfacePacket.fromBinary(data);
		String json = p.toJsonString();
		System.out.println(json);
		
		// Encodes again without compression and decodes the result, so the equal= line shows
		// whether the new bytes match the file byte for byte.
		byte[] data2 = p.toBinary(CompressMode.NoCompress);
		InterfacePacket p2 = InterfacePacket.fromBinary(data2);
		
		System.out.println("equal="+Arrays.equals(data, data2));
		
		System.out.println(new BArray(data2).toHexString());
		System.out.println(p2.toJsonString());
		
		printPkt(data);
		printPkt(data2);

	}

}
