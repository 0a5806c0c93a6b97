/*
 * Holds the header fields of one frame and fixed-size byte arrays, including a 1,048,576-byte
 * payload buffer that each instance creates when it is built.
 */
package jalronia.tw.com.deeplet;

class FrameData_Tag {
	byte byID[] = new byte[8];
	int dwChSeq;

	int dwSequence;
	int dwSec;
	int dwMs;

	int dwLength;

	byte byCh;
	byte byStreamType;
	byte byStatus;
	byte byEncStandard;
	int dwOffNextGop;
	int dwOffPrevGop;
	int dwCheckSum;
	short wTimeCode;
	byte cTag[] = new byte[9];
	byte cTagReserved[] = new byte[2];
	byte byiIPS;
	byte byoIPS;
	byte byVersion;
	byte byFrameType;
	byte byEncSize;
	byte byAudioCh;
	byte byReserved1[] = new byte[5];
	byte[] byReserved2 = new byte[16];

	int dwHiPTS;
	int dwLoPTS;

	// frame payload buffer (1 MB)
	byte byData[] = new byte[1048576];
}
