/*
 * Holds the fields of one receipt record, with no behavior.
 */
import java.util.Date;

public class MjeRacun {
	String idPoruke;
	Date datumIVrijeme;
	String oib;
	boolean uSustPdv;
	Date DatVrijeme;
	String oznSlijed;
	String BrOznRac;
	String oznPosPr;
	String oznNapUr;
	
	

}
