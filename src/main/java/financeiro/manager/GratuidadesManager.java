/*
 * Declares a remote interface, bound by @RMI to GratuidadesManagerImpl. It has a report query, a
 * processing call driven by a ConsolidacaoFinanceira, getters for the last processing date, two
 * status strings and a percentage, and a cancel call. Only the report takes a Usuario.
 */
package financeiro.manager;

import base.persistencia.tables.permissoes.Usuario;
import base.reports.ReportGenericBean;

import financeiro.manager.impl.GratuidadesManagerImpl;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;

import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@RMI(GratuidadesManagerImpl.class)
public interface GratuidadesManager extends ObjectManager{
    /**
     * Here idOrg comes last, after usuario, which breaks the user-last order used by the other
     * methods.
     */
    ArrayList<ReportGenericBean> reportGratuidadesQuality(Date dataInicial, Date dataFinal, Date dataInadimplenciaAcumulada, boolean filtraOrg, Usuario usuario, Integer idOrg) throws GenericException, RemoteException;

    /**
     * Returns a java.sql.Date, so the result carries only the day.
     */
    Date getDataUltimoProcessamentoGratuidades() throws GenericException, RemoteException;

    /**
     * Processa os dados de Gratuidades
      */
    void processarGratuidades(ConsolidacaoFinanceira consolidacao) throws GenericException, RemoteException;

    /**
     * Retorna o status do processamento
     */
    String getDescStatusProcessamentoGratuidades() throws GenericException, RemoteException;
    /**
     * Returns a String separate from the description given by
     * getDescStatusProcessamentoGratuidades.
     */
    String getStatusProcessamentoGratuidades() throws GenericException, RemoteException ;
    Integer getPercentualProcessadoGratuidades() throws GenericException, RemoteException;
    /**
     * Takes no arguments and returns nothing. Like the status getters, it names no consolidacao.
     */
    void cancelarProcessamentoGratuidades() throws GenericException, RemoteException;
}
