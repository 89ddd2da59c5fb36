/*
 * Base data object holding a database id plus a version and audit fields recording who created and
 * last modified a record, and when. It implements Idable, so the id-based services and converters
 * look instances up by its id. It implements Serializable, so instances can be serialized with
 * their fields. The accessors only store and return values; nothing here fills any field in.
 */
package hr.taltalix.common.model.data;

import java.io.Serializable;
import java.util.Date;

/**
 * Base class for data objects.
 */
public class PersistentData implements Serializable, Idable {

  /**
   * Database ID
   */
  private Long id;

  /**
   * Version
   */
  private Integer verzija = null;

  /**
   * Insert username
   */
  private String unosKorisnik;

  /**
   * Insert date
   */
  private Date unosDatum;

  /**
   * Modify username
   */
  private String izmjenaKorisnik;

  /**
   * Modify date
   */
  private Date izmjenaDatum;

  @Override
  public Long getId() {
    return id;
  }

  @Override
  public void setId(Long id) {
    this.id = id;
  }

  /**
   * Starts as null, and nothing in this class increments it.
   */
  public Integer getVerzija() {
    return verzija;
  }

  public void setVerzija(Integer verzija) {
    this.verzija = verzija;
  }

  public String getUnosKorisnik() {
    return unosKorisnik;
  }

  public void setUnosKorisnik(String unosKorisnik) {
    this.unosKorisnik = unosKorisnik;
  }

  public Date getUnosDatum() {
    return unosDatum;
  }

  public void setUnosDatum(Date unosDatum) {
    this.unosDatum = unosDatum;
  }

  public String getIzmjenaKorisnik() {
    return izmjenaKorisnik;
  }

  public void setIzmjenaKorisnik(String izmjenaKorisnik) {
    this.izmjenaKorisnik = izmjenaKorisnik;
  }

  public Date getIzmjenaDatum() {
    return izmjenaDatum;
  }

  public void setIzmjenaDatum(Date izmjenaDatum) {
    this.izmjenaDatum = izmjenaDatum;
  }
}
