package com.obveno;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TocalImageView extends ImageView{

	private int CoordX = 0;
	private int CoordY = 160;
	private int Width = 320;
	private int Height = 200;
	
	private int BandaNeraHeight; // Calcolata in DisplayTitolo dall'altezza della view
	
	private int margineSinistroTitolo = 10;
	private int margineDestroTitolo = 30;
	private int imageWidth = 200;
	private String TestoTitolo = "Titolo";
	private int TextSize = 14;
	

	//Costruttore
	public TocalImageView(Context context, AttributeSet atts) {
		super(context,atts);
		
		Width = 320;
		
		Height = 300;
		
		imageWidth = Height;
		
		CoordX = 0;
		CoordY = 250;
		
	}

	public void setWidth(int nWidth){
		Width = nWidth;
	}
	
	// Calcola altezza banda nera per disegnare il titolo sulla immagine
	private int CalcolaAltezzaBandaNera(){
		int hBandaNera;
		
		if(Width <= 240) { // Ridotta
			hBandaNera = 110;
		}
		else if(Width <= 320) { // Media
			hBandaNera = 150;
		}
		else if(Width <= 480) {  // Alta Risoluzione
			hBandaNera = 236;
		}
		else if(Width <= 600) {
			hBandaNera = 300;
		}
		else if(Width <= 720) {
			hBandaNera = 345;
		}
		else if(Width <= 800) {
			hBandaNera = 405;
		}
		else if(Width <= 1080) {
			hBandaNera = 545;
		}
		else if(Width <= 1280) {
			hBandaNera = 605;
		}
		else {
			hBandaNera = Width * 236 / 480;
		}
		
		return hBandaNera;
	}
	
	// Imposta le dimensioni e calcola la posizione verticale del titolo dalla larghezza
	public void setTitleAutoDisplay(int nWidth, int nHeight, int nCoordX){
		Height = nHeight;
		Width = nWidth;
		CoordX = nCoordX;
		// CoordY follows only nWidth; nHeight has no effect on it.
		CoordY = CalcolaAltezzaBandaNera();
		imageWidth = Height;

	}

	

	public void setTitleDisplay(int nWidth, int nHeight, int nCoordX, int nCoordY){
		CoordX = nCoordX;
		CoordY = nCoordY;
		Height = nHeight;
		Width = nWidth;
		imageWidth = Height;

	}

	
	public void Initialize(String Testo, int nSize, int nWidth, int nHeight, int nCoordX, int nCoordY){
		TestoTitolo = Testo;
		TextSize = nSize;
		setTitleDisplay(nWidth, nHeight, nCoordX, nCoordY);
	}

	public void setTitolo(String Testo){
		TestoTitolo = Testo;
	}

	public void setSizeTitolo(int nSize){
		TextSize = nSize;
	}

	// Disegna il testo con i capoversi all'interno del paint passato alla funzione
	void drawMultiLineText(String str, float x, float y, Paint paint, Canvas cnvs)
    {
		
		String[] lines = str.split("\n");
		                  
		// set height of each line (height of text + 20%)
		float txtSize = -paint.ascent() + paint.descent();
		
		if (paint.getStyle() == Paint.Style.FILL_AND_STROKE || paint.getStyle() == Paint.Style.STROKE){

		        txtSize += paint.getStrokeWidth(); //add stroke width to the text size
				}		        
		                
		                float lineSpace = txtSize * 0.20f; //default line spacing
		                
		                for (int i = 0; i < lines.length; ++i)
		                {
		                        
		                        cnvs.drawText(lines[i], x, y + (txtSize + lineSpace) * i, paint);
		                                               
		                }
	
	}
	
	// Divide il titolo su al massimo due righe in base alla larghezza disponibile
	private void DisplayTitolo( String Titolo, float x, float y, Paint paint, Canvas cnvs){
		float GfxX = 0;
		int  nLen = 0;
		String cTitolo1 = "";
		String cTitolo2 = "";
		
		
		paint.setColor(Color.WHITE);
		paint.setTextScaleX(1);
		paint.setAntiAlias(true);
		
		// Cancella gli spazi all'inizio del titolo e lo divide in parole
		String temp[] = Titolo.replaceAll("^\\s+","").split(" ");
		int tempLen = temp.length;
		
		for (int i = 0; i < tempLen; i++){
			float momLen = paint.measureText(temp[i]);
			// The 40 pixels of margins count against Width, which is the value from the setters,
			// not the measured view width.
			if(i > 0 && momLen + GfxX + margineSinistroTitolo + margineDestroTitolo > Width) { // la prima parola apre sempre la prima riga
				break;
			}
			else {
				GfxX = GfxX + momLen;
				cTitolo1 = cTitolo1 + temp[i] + " ";
				nLen = i;
			} // else
		}
			
		
		nLen++; // Posiziona nella parola successiva al termine del primo testo Titolo1
		
		if(nLen < tempLen) {
			GfxX = 0; // Rinizializza larghezza titolo
			for (int i = nLen; i < tempLen; i++) {
				float momLen = paint.measureText(temp[i]);
				// Once a word does not fit on the second line, that word and all later words are
				// dropped.
				if(momLen + GfxX + margineSinistroTitolo + margineDestroTitolo > Width) {
					break;
				}
				else {
					GfxX = GfxX + momLen;
					cTitolo2 = cTitolo2 + temp[i] + " ";
				} // else
			}

		} // if(nLen < tempLen)

		// With two lines, the baselines sit TextSize and 2*TextSize below y. With one line, the
		// baseline sits at half the band, which runs from CoordY to the view bottom.
		if(!(cTitolo2.equalsIgnoreCase(""))) {
			
			float yPos =  TextSize;
			cnvs.drawText(cTitolo1, x, y + yPos, paint);					 
			cnvs.drawText(cTitolo2, x, y + yPos + TextSize, paint);					 	
		} 
		else {
			BandaNeraHeight = this.getHeight() - CoordY;
			float yPos = (BandaNeraHeight / 2);
			cnvs.drawText(cTitolo1, x, y + yPos , paint);					 
		} // else
			
		
	}

	// Override del disegno della immagine con possibile titolo sopra
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
	    // create a rectangle that we'll draw later

		Paint mPaint2 = new Paint();
		
		mPaint2.setStyle(Paint.Style.FILL);
	    Rect textRect = new Rect();
	    // Height is overwritten with the laid-out height on every draw, replacing any value given
	    // to the setters.
	    Height = this.getHeight();
	    // The band spans the full view width from CoordY to 5 pixels above the bottom. Alpha 100
	    // of 255 keeps the image visible beneath it.
	    textRect.set(CoordX,CoordY ,this.getWidth(),Height-5);
	    mPaint2.setColor(Color.BLACK);
	    mPaint2.setAlpha(100);
	    canvas.drawRect(textRect, mPaint2);
		
	    mPaint2.setTextSize(TextSize);
	    // draw for the text
		mPaint2.setColor(Color.WHITE);
		mPaint2.setTextScaleX(1);
		mPaint2.setAntiAlias(true);
		// Text starts margineSinistroTitolo pixels right of CoordX. y is the band top, and
		// DisplayTitolo adds the baseline offset.
		DisplayTitolo(TestoTitolo, CoordX + margineSinistroTitolo, CoordY, mPaint2, canvas);
	}
	
	// Cosa che avviene quando il distruttore viene richiamato
	@Override
	protected void finalize(){
		
	}
}
