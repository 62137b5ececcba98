/*
 * Declares the remote contract, implemented by BoletoManagerImpl, for Boleto work. It covers
 * finding boletos by transaction, nossoNumero, barcode, contract or retorno file; creating,
 * inserting, opening, cancelling and printing them; and building and recording remessa data. Many
 * operations come in pairs: one without a Transaction and one that takes the caller's Transaction.
 * Where the Transaction goes varies. It comes first in criarBoleto2 and one insertBoletos, before
 * the Usuario in most finders, and after the Usuario in criarBoleto, criarBoletos, the second
 * abrirBoleto and the cancellation remessa call. Most collections are ArrayList, but a few methods
 * use List.
 */
package financeiro.manager;

import base.persistencia.tables.file.RMIFile;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.boleto.BoletoGeral;
import financeiro.manager.impl.BoletoManagerImpl;
import financeiro.persistencia.tables.Boleto;
import financeiro.persistencia.tables.BoletoArquivo;
import financeiro.persistencia.tables.BoletoInstrucaoBancaria;
import financeiro.persistencia.tables.BoletoRateioRetorno;
import financeiro.persistencia.tables.BoletoRemessa;
import financeiro.persistencia.tables.InstrucaoBancaria;
import financeiro.persistencia.tables.MetodoRecebimento;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoBoleto;
import financeiro.persistencia.tables.TransacaoRecebimento;
import financeiro.persistencia.tables.api.financeiro.BoletoRest;

import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.jboleto.remessa.Remessa;

import swa.persistency.Transaction;
import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@RMI(BoletoManagerImpl.class)
public interface BoletoManager extends ObjectManager {

    ArrayList<Boleto> findBoletosValidosParaImpressao(ArrayList<Boleto> boletos, Usuario usuario) throws RemoteException, GenericException;

    ArrayList<Boleto> findBoletosPorTransacao(ArrayList<Transacao> transacoes, Boleto boleto, Transaction transaction, Usuario usuario) throws RemoteException, GenericException;

    ArrayList<Boleto> findBoletosAbertosPorTransacao(ArrayList<Transacao> transacoes, Transaction transaction, Usuario usuario) throws RemoteException, GenericException;

    /**
     * The three findBoletosAbertosPorTransacao overloads take a list, a single Transacao with
     * validaLiberacaoBoleto, or a single Transacao without it.
     */
    ArrayList<Boleto> findBoletosAbertosPorTransacao(Transacao transacao, boolean validaLiberacaoBoleto, Transaction transaction, Usuario usuario) throws RemoteException, GenericException;

    ArrayList<Boleto> findBoletosAbertosPorTransacao(Transacao transacao, Transaction transaction, Usuario usuario) throws RemoteException, GenericException;

    ArrayList<TransacaoBoleto> findTransacoesBoleto(Boleto boleto, Transaction transaction, Usuario usuario) throws RemoteException, GenericException;

    ArrayList<Boleto> findBoletosPorTransacao(Transacao transacao, Boleto boleto, Transaction transaction, Usuario usuario) throws RemoteException, GenericException;

    /**
     * Adds isIncluirRecebidos, placed between the Transaction and the Usuario; in the other
     * finders the Usuario follows the Transaction directly.
     */
    ArrayList<Boleto> findBoletosPorTransacao(Transacao transacao, Boleto boleto, Transaction transaction, boolean isIncluirRecebidos, Usuario usuario) throws RemoteException, GenericException;

    /**
     * Unlike criarBoleto, this takes a list of transactions for one Boleto, a considerarSomenteInstrucoesInformadas flag, and
     * the Transaction as the first argument.
     */
    Boleto criarBoleto2(Transaction transaction, ArrayList<Transacao> transacoes, ArrayList<InstrucaoBancaria> instrucoes, MetodoRecebimento metodoRecebimento, boolean considerarSomenteInstrucoesInformadas, Usuario usuario, boolean isAgruparBoletoMesmoPagador) throws RemoteException, GenericException;

    /**
     * Returns the count as an int. This overload takes no Transaction, while the next one takes it
     * as the first argument and also declares SQLException, which its callers must handle.
     */
    int insertBoletos(ArrayList<Boleto> boletos, Usuario usuario) throws RemoteException, GenericException;

    int insertBoletos(Transaction transaction, ArrayList<Boleto> boletos, Usuario usuario) throws GenericException, SQLException, RemoteException;

    void cancelarBoletos(ArrayList<Boleto> boletos, Usuario usuario) throws RemoteException, GenericException;

    /**
     * Same as the overload above plus the caller's Transaction. Like insertBoletos with a
     * Transaction, it also declares SQLException.
     */
    void cancelarBoletos(ArrayList<Boleto> boletos, Transaction transaction, Usuario usuario) throws RemoteException, GenericException, SQLException;
    
    void cancelarBoletosByTransacao(Transacao transacao, Usuario usuario) throws RemoteException, GenericException;

    void cancelarBoletosByTransacao(Transacao transacao, Transaction transaction, Usuario usuario) throws RemoteException, GenericException;

    /**
     * Takes the nossoNumero and its DV separately, together with the MetodoRecebimento, a
     * codigoBoleto and two dates, and returns a single Boleto. The signature does not say which of
     * these may be null.
     */
    Boleto findByNossoNumeroDV(String nossoNumero, String nossoNumeroDV, MetodoRecebimento metodoRecebimento, String codigoBoleto, Date dataProcessamento, Date dataPagamento, Usuario usuario) throws RemoteException, GenericException;

    /**
     * Returns a raw ArrayList, so the element type is not set by the signature and callers must
     * cast each element; findBoletos further down does the same.
     */
    ArrayList findBoletosAlunoByTransacao(Integer transacaoId, Usuario usuario) throws RemoteException, GenericException;

    Boleto findBoletoAlunoByNossoNumero(String nossoNumero, Usuario usuario) throws RemoteException, GenericException;

    /**
     * isAgruparBoletosMesmoPagador is a primitive boolean, so every caller must choose a value.
     * The overload below adds the Transaction as the last argument, after that flag.
     */
    ArrayList<Boleto> criarBoletos(ArrayList<Transacao> transacoes, MetodoRecebimento metodoRecebimento, Usuario usuario, boolean isAgruparBoletosMesmoPagador) throws RemoteException, GenericException;

    ArrayList<Boleto> criarBoletos(ArrayList<Transacao> transacoes, MetodoRecebimento metodoRecebimento, Usuario usuario, boolean isAgruparBoletosMesmoPagador, Transaction transaction) throws RemoteException, GenericException;

    Boleto criarBoleto(Transacao transacao, ArrayList<InstrucaoBancaria> instrucoes, MetodoRecebimento metodoRecebimento, boolean considerarSomenteInstrucoesInformadas, Usuario usuario, Transaction transaction, boolean isAgruparBoletosMesmoPagador) throws RemoteException, GenericException;

    /**
     * The criarBoleto overloads grow by trailing arguments: this one has no Transaction, the next
     * adds it, and the first adds isAgruparBoletosMesmoPagador after it.
     */
    Boleto criarBoleto(Transacao transacao, ArrayList<InstrucaoBancaria> instrucoes, MetodoRecebimento metodoRecebimento, boolean considerarSomenteInstrucoesInformadas, Usuario usuario) throws RemoteException, GenericException;

    Boleto criarBoleto(Transacao transacao, ArrayList<InstrucaoBancaria> instrucoes, MetodoRecebimento metodoRecebimento, boolean considerarSomenteInstrucoesInformadas, Usuario usuario, Transaction transaction) throws RemoteException, GenericException;

    ArrayList<Boleto> findBoletosByArquivoRetorno(RMIFile file, MetodoRecebimento metodoRecebimento, Usuario usuario) throws RemoteException, GenericException;

    /**
     * Adds an isSomenteEntradaRecebimentos flag to the overload above.
     */
    ArrayList<Boleto> findBoletosByArquivoRetorno(RMIFile file, MetodoRecebimento metodoRecebimento, boolean isSomenteEntradaRecebimentos, Usuario usuario) throws RemoteException, GenericException;

    /**
     * The three findBoletosRemessa overloads grow by trailing booleans. This base form is followed
     * by one adding isSomenteComCPFCNPJ, isSomenteComEndereco and isRemessaAlteracao, then one
     * adding isSomenteSemBoletoArquivo. limit is a boxed Integer, so null passes the signature.
     */
    ArrayList<BoletoRemessa> findBoletosRemessa(BoletoRemessa filter, Date dataInicio, Date dataFim, Date dataEmissaoInicio, Date dataEmissaoFim, boolean naoContemRemessa, boolean contemRateio, Integer limit, Usuario usuario) throws RemoteException, GenericException;

    ArrayList<BoletoRemessa> findBoletosRemessa(BoletoRemessa filter, Date dataInicio, Date dataFim, Date dataEmissaoInicio, Date dataEmissaoFim, boolean naoContemRemessa, boolean contemRateio, Integer limit, Usuario usuario, boolean isSomenteComCPFCNPJ, boolean isSomenteComEndereco, boolean isRemessaAlteracao) throws RemoteException, GenericException;

    ArrayList<BoletoRemessa> findBoletosRemessa(BoletoRemessa filtro, Date dataInicio, Date dataFim, Date dataEmissaoInicio, Date dataEmissaoFim, boolean naoContemRemessa, boolean contemRateio, Integer limit, Usuario usuario, boolean isSomenteComCPFCNPJ, boolean isSomenteComEndereco, boolean isRemessaAlteracao, boolean isSomenteSemBoletoArquivo) throws RemoteException, GenericException;

    /**
     * Returns a Remessa from the org.jboleto.remessa library for the given MetodoRecebimento.
     */
    Remessa findConfigRemessa(MetodoRecebimento metodoRecebimento, Usuario usuario) throws GenericException, RemoteException;

    ArrayList findBoletos(String aluno, Date dataInicio, Date dataFim, Usuario usuario) throws GenericException, RemoteException;

    Boleto findByCodigoBarras(String codigoBarras, Usuario usuario) throws RemoteException, GenericException;

    /**
     * This overload takes no Transaction; the abrirBoleto at the end of the interface adds one
     * after the Usuario.
     */
    Boleto abrirBoleto(Boleto boleto, Usuario usuario)  throws RemoteException, GenericException;

    ArrayList<BoletoInstrucaoBancaria> findBoletoInstrucaoBancariaParaImpressao(Integer boletoId, Usuario usuario) throws RemoteException, GenericException;

    /**
     * idBoleto is a primitive int, so it cannot be null.
     */
    Boleto buscaLinhaDigitavelBoleto(int idBoleto, BoletoGeral boletoGeral, Usuario usuario) throws RemoteException, GenericException;

    Boleto alterarStatusBoletoRecebido(Boleto boleto, Usuario usuario) throws RemoteException, GenericException;

    /**
     * Returns a boxed Double rather than a primitive, so the signature lets the result be null.
     */
    Double calculaValorAtualizadoBoleto(Boleto boleto, Usuario usuario) throws GenericException, RemoteException;

    ArrayList<TransacaoRecebimento> getRecebimentos(Boleto boleto, Usuario usuario) throws GenericException, RemoteException;
    
    ArrayList<Transacao> getTransacoes(Boleto boleto, Usuario usuario) throws GenericException, RemoteException;

    ArrayList<Boleto> findBoletosByContrato(Integer contratoId, Integer matricula, Usuario usuario) throws GenericException, RemoteException;

    Boleto findBoletoAbertoByTransacao(Transacao transacao, Transaction transaction, Usuario usuario) throws RemoteException, GenericException;

    ArrayList<Boleto> findBoletosByTransacao(ArrayList<Transacao> transacoes, Boleto boleto, Transaction transaction, Usuario usuario) throws RemoteException, GenericException;

    ArrayList<BoletoRateioRetorno> findRateiosArquivoRetorno(RMIFile file, MetodoRecebimento metodoRecebimento, Usuario usuario) throws RemoteException, GenericException;

    /**
     * Both the list form and the single-BoletoRemessa form return their result, so callers should
     * read the returned values.
     */
    ArrayList<BoletoRemessa> calculaInstrucoesBoletoRemessa(ArrayList<BoletoRemessa> boletos, Usuario usuario) throws RemoteException, GenericException;

    BoletoRemessa calculaInstrucoesBoletoRemessa(BoletoRemessa boleto, Usuario usuario) throws RemoteException, GenericException;

    ArrayList<Boleto> findValorBaixadoBoletos(ArrayList<Boleto> boletos, Usuario usuario) throws RemoteException, GenericException;

    /**
     *
     * Ira gerar um boleto para as Transacaoes passadas por parametro,
     * somente para as transacoes que nao tem outro boleto ativo ou registrado.
     *
     * @param transacoes Lista de Transacao que deseja gerar o boleto.
     * @param metodoRecebimento Metodo de Recebimento para gerar a Remessa.
     * @param usuario usuario.
     * @return Lista de boletos gerados.
     * @throws RemoteException
     * @throws GenericException
     */
    List<Boleto> criarBoletosParaTransacoesSemBoletosAtivos(List<Transacao> transacoes, MetodoRecebimento metodoRecebimento, Usuario usuario) throws RemoteException, GenericException;

    /**
     * Takes the BoletoGeral subclass as a Class object and returns the output as a byte array;
     * idOrg is a boxed Integer.
     */
    byte[] imprimirBoleto(Class<? extends BoletoGeral> classeBoleto, Boleto boleto, Integer idOrg, Usuario usuario) throws RemoteException, GenericException;

    void registrarBoletosRemessaBancaria(ArrayList<BoletoRemessa> boletos, Date dataGeracao, String nomeArquivo, Usuario usuario) throws RemoteException, GenericException;

    /**
     * Unlike registrarBoletosRemessaBancaria above, this also takes an idBoletoArquivo and the
     * caller's Transaction, both after the Usuario.
     */
    void registrarBoletosRemessaBancariaCancelamento(ArrayList<BoletoRemessa> boletosRemessa, Date date, String nomeArquivo, Usuario usuario, Integer idBoletoArquivo, Transaction transaction) throws RemoteException, GenericException;

    /**
     * Takes the detail records as a List of Strings and returns a BoletoArquivo, while the two
     * registrar calls above return nothing.
     */
    BoletoArquivo registrarBoletosNexxera(ArrayList<BoletoRemessa> boletos, List<String> registroDetalhes, MetodoRecebimento metodoRecebimento, Date dataRegistro, Usuario usuario) throws RemoteException, GenericException;

    /**
     * The transaction ids arrive as one String rather than a list, so the caller builds that
     * String; the signature does not fix its format.
     */
    List<Perfil> buscaPagadoresMenoresDeIdadeSemResponsaveisFinanceiros(String idsTransacoesSelecionadas, Usuario usuario) throws GenericException, RemoteException;

    /**
     * Names the boleto class with a String, where imprimirBoleto takes a Class object.
     */
    BoletoRest getDadosBoletoBancario(Integer idBoleto, String boletoClass, Usuario usuario) throws GenericException, RemoteException;

    /**
     * Like validaBoletoRateioUnidadeFisica below, this takes no Usuario and reports its outcome as
     * a String.
     */
    String validaBoletoRateio100(ArrayList<BoletoRemessa> boletos, String classe) throws GenericException, RemoteException;

    String validaBoletoRateioUnidadeFisica(ArrayList<BoletoRemessa> filteredBoletosRemessa) throws GenericException, RemoteException;
    
    Boleto abrirBoleto(Boleto boleto, Usuario usuario, Transaction transaction) throws GenericException, RemoteException;

    
}
