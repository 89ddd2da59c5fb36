/*
 * Serves receipt data from memory only. findAll returns a list that is created once on the first
 * call. Every other lookup returns null or false, and every save or check method does nothing.
 */
package hr.taltalix.mjenjacnicaFiskal.model.data.persistence;

import hr.taltalix.common.data.ServiceException;
import hr.taltalix.mjenjacnicaFiskal.model.data.FiskalLog;
import hr.taltalix.mjenjacnicaFiskal.model.data.Racun;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class RacunDataServiceTestImpl implements RacunDataService {

    /**
     * Created empty by loadData and never filled here, so each findAll call returns this same list
     * object.
     */
    private List<Racun> dataList;
    /**
     * Lets loadData build the list only once per instance.
     */
    private boolean dataLoaded = false;


    public List<Racun> findAllNotFiskal() {

        return null;
    }

    @Override
    public List<Racun> findAll() throws ServiceException {
        loadData();
        return dataList;
    }

    @Override
    public List<Racun> findLastOne() {

        return null;
    }

    @Override
    public List<Racun> findAllNefiskalizirani() {

        return null;
    }

    @Override
    public List<Racun> findAllFiskalizirani() {

        return null;
    }

    @Override
    public List<Racun> findByDate(Date datum) {

        return null;
    }

    @Override
    public List<Racun> findLogForReportByDate(Date datum) {

        return null;
    }

    @Override
    public void saveLog(FiskalLog fiskalLog) {

    }

    @Override
    public Racun findBySerial(String serial) {

        return null;
    }

    public Racun findById(String id) {
        return null;
    }

    public void save(Racun racun) {

    }

    @Override
    public List<Racun> findAllNefiskaliziraniByDate(Date datum) {

        return null;
    }

    @Override
    public List<Racun> findAllFiskaliziraniByDate(Date datum) {

        return null;
    }

    @Override
    public boolean postojeNefiskalizirani() {

        return false;
    }

    @Override
    public void provjeraPrijeFiskalizacije(Racun racun) throws ServiceException {

    }

    @Override
    public List<FiskalLog> findLogByDate(Date date) {

        return null;
    }

    @Override
    public void saveJIR(Racun racun) {

    }

    @Override
    public void saveBrIspisa(Racun racun) {

    }

    @Override
    public void saveParagon(Racun racun) {

    }

    @Override
    public void savePoslano(Racun racun) {

    }

    /**
     * Reports false for every receipt.
     */
    @Override
    public boolean provjeraRacunaNijeMijenjan(Racun racun) {
        return false;
    }

    /**
     * Runs on every findAll call but returns at once after the first. Later calls therefore get
     * the same list, including anything a caller added to it.
     */
    private void loadData(){
        if (dataLoaded) return;
        dataList = new LinkedList<Racun>();
        dataLoaded = true;
    }
}
