package financeiro.manager.impl.nfse;

import base.persistencia.tables.file.RMIFile;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.nfse.exceptions.NotaFiscalGatewayException;
import financeiro.persistencia.tables.nsfe.NotaFiscal;
import financeiro.persistencia.tables.nsfe.NotaFiscalCertificado;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresa;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresaSerie;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;

import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.LinkedHashSet;

import swa.persistency.Transaction;
import swa.persistency.beans.IUsuario;
import swa.persistency.exceptions.GenericException;

/**
 * Operations each nota fiscal gateway implementation offers; instances come from
 * NotaFiscalGatewayFactory. Most methods take an IUsuario, while processarRetornoWebhook,
 * forcarProcessamento, cancelamentoManual and the downloads require a concrete Usuario. Methods
 * that receive a Transaction work within the caller's transaction rather than opening their own.
 */
public interface INotaFiscalGateway {

	/** QUANTIDADE MÁXIMA DE NOTAS QUE O MANAGER RECEBE NO ENVIO EM LOTE */
	public static final Integer LOTE_MANAGER_SAAS = 10;

	/** QUANTIDADE MÁXIMA DE NOTAS QUE ACEITA O ENVIO EM LOTE NO PLUGNOTAS */
	public static final Integer LOTE_PLUGNOTAS = 100;

	/**
	 * Irá realizar o cadastro do certificado no gateway e retornar o certificado com as informações do gateway
	 * @param certificado {@link NotaFiscalCertificado} certificado da empresa
	 * @return {@link NotaFiscalCertificado} certificado da empresa que foi cadastrado no gateway
	 * @throws NotaFiscalGatewayException
	 */
	public abstract NotaFiscalCertificado cadastrarCertificado(NotaFiscalCertificado certificado, NotaFiscalServicoGateway servicoGateway, IUsuario usuario)
			throws NotaFiscalGatewayException;

	/**
	 * Irá cadastrar o webhook no gateway para a empresa.
	 * @param servicoGateway {@link NotaFiscalServicoGateway} este parâmetro contem informações do gateway e dados da conta do gateway.
	 * @param empresa {@link NotaFiscalEmpresa} empresa que terá o webhook cadastrado no gateway
	 * @throws NotaFiscalGatewayException 
	 */
	public abstract void cadastrarWebhookEmpresa(NotaFiscalServicoGateway servicoGateway, NotaFiscalEmpresa empresa, IUsuario usuario) throws NotaFiscalGatewayException;

	/**
	 * Irá comunicar o gateway e gerar ou atualizar a serie na sefaz
	 * @param serie {@link NotaFiscalEmpresaSerie} serie da nota fiscal
	 * @throws NotaFiscalGatewayException
	 */
	public abstract NotaFiscalEmpresaSerie cadastrarSerie(NotaFiscalServicoGateway servicoGateway, NotaFiscalEmpresaSerie serie, NotaFiscalEmpresa empresa, Transaction trxx, IUsuario usuario) throws NotaFiscalGatewayException;

	/**
	 * Irá cadastrar ou atualizar a empresa no gateway
	 * @param empresa {@link NotaFiscalEmpresa}
	 * @throws NotaFiscalGatewayException 
	 */
	public abstract NotaFiscalEmpresa cadastrarEmpresa(NotaFiscalEmpresa empresa, Transaction trxx, IUsuario usuario) throws NotaFiscalGatewayException;

	/**
	 * Returns Object because the result type depends on the gateway implementation, so callers
	 * must cast to that gateway's type.
	 */
	public abstract Object consultarNota(NotaFiscal nota, NotaFiscalServicoGateway servicoGateway, IUsuario usuario) throws NotaFiscalGatewayException;

	/**
	 * 	Irá realizar uma consulta de notas fiscais de uma empresa emitida em um determinado período.
	 */
	public abstract Object consultaNotasPorPeriodo(final String cnpjEmitente, final Date dataEmissaoDe, final Date dataEmissaoAte, final String serie, NotaFiscalServicoGateway servicoGateway, IUsuario usuario)
			throws NotaFiscalGatewayException;

	/**
	 * Batch send. Per the enviarNota documentation, the MANAGER gateway must use this method
	 * rather than enviarNota. A batch may hold at most LOTE_MANAGER_SAAS (10) notes for
	 * MANAGER_SAAS and LOTE_PLUGNOTAS (100) for PlugNotas. For example, 25 notes to MANAGER_SAAS
	 * are split into batches of 10, 10 and 5.
	 */
	public abstract void enviarNotasLote(ArrayList<NotaFiscal> notaFiscalVO, NotaFiscalServicoGateway servicoGateway, IUsuario usuario) throws NotaFiscalGatewayException, RemoteException, GenericException;

	/**
	 * 	Irá realizar o envio da nota para o gateway para ser emitida<br/>
	 *  <p><b>Observação:<br/> Para o gateway MANAGER devemos enviar as notas em lote, por meio do método {@link #enviarNotasLote(ArrayList, NotaFiscalServicoGateway, IUsuario)}.</b></p>
	 * @param nota
	 * @throws NotaFiscalGatewayException
	 * @throws RemoteException
	 * @throws GenericException
	 */
	public abstract void enviarNota(NotaFiscal nota, NotaFiscalServicoGateway servicoGateway, IUsuario usuario) throws NotaFiscalGatewayException, RemoteException, GenericException;

	/**
	 * @param retorno
	 * @param empresa
	 * @param nameMethod -> Serve apenas para log dentro do método
	 * @throws GenericException
	 * @throws RemoteException 
	 * @throws NotaFiscalGatewayException 
	 */
	public abstract void processarRetornoWebhook(Object retorno, NotaFiscal nota, NotaFiscalEmpresa empresa, String nameMethod, Transaction trxx, Usuario usuario) throws NotaFiscalGatewayException, RemoteException, GenericException;

	/**
	 * Takes a list of notes with one gateway and one user for all of them, in the same shape as
	 * enviarNotasLote.
	 */
	public abstract void agendarTransmissaoNotas(ArrayList<NotaFiscal> notasFiscaisVO, NotaFiscalServicoGateway servicoGateway, IUsuario usuario) throws NotaFiscalGatewayException, RemoteException, GenericException;

	/**
	 * Irá enviar um arquivo zip dos certificados através do gateway e validar
	 * @param filialIds
	 * @throws RemoteException 
	 * @throws GenericException 
	 * @throws NotaFiscalGatewayException 
	 */
	public abstract void validarCertificadoGateway(LinkedHashSet<Integer> filialIds, NotaFiscalServicoGateway servicoGateway, IUsuario usuario) throws RemoteException, GenericException, NotaFiscalGatewayException;

	/**
	 * Irá forçar o processamento da nota fiscal, buscando as informações no gateway e processando a nota fiscal.
	 * @param nota
	 * @throws RemoteException 
	 * @throws GenericException 
	 * @throws NotaFiscalGatewayException 
	 */
	public abstract void forcarProcessamento(NotaFiscal nota, NotaFiscalServicoGateway servicoGateway, Usuario usuario) throws RemoteException, GenericException, NotaFiscalGatewayException;

	/**
	 * List counterpart of cancelarNotaGateway. A single cancellation reason applies to every note
	 * in the list.
	 */
	public abstract void agendarCancelamentoNotasGateway(ArrayList<NotaFiscal> notasFiscais, String cancelamentoMotivo, NotaFiscalServicoGateway servicoGateway, IUsuario usuario)
			throws NotaFiscalGatewayException, RemoteException, GenericException;

	/**
	 * Em certos gateways como o PlugNotas a sefaz verifica a oficialidade da nota fiscal emitida
	 * Em momentos em que a sefaz esta fora do ar essa nota eh pendenciada para resolução
	 * @param nota
	 * @param isForcar passando true significa que vamos forcar a resolução
	 * @throws RemoteException 
	 * @throws GenericException 
	 * @throws NotaFiscalGatewayException 
	 */
	public abstract void agendarResolverNota(NotaFiscal nota, boolean isForcar, NotaFiscalServicoGateway servicoGateway, IUsuario usuario) throws RemoteException, GenericException, NotaFiscalGatewayException;

	/**
	 * Cancels one note and takes no reason parameter. If the database record must reflect the
	 * cancellation, cancelamentoManual is called after this method, as its own documentation
	 * requires.
	 */
	public abstract void cancelarNotaGateway(NotaFiscal nota, NotaFiscalServicoGateway servicoGateway, IUsuario usuario) throws RemoteException, GenericException, NotaFiscalGatewayException;

	/**
	 * Em certos gateways como o PlugNotas a sefaz verifica a oficialidade da nota fiscal emitida
	 * Em momentos em que a sefaz esta fora do ar essa nota eh pendenciada para resolução
	 * @param nota
	 * @throws RemoteException 
	 * @throws GenericException 
	 * @throws NotaFiscalGatewayException 
	 */
	public abstract void resolverNotaGateway(NotaFiscal nota, NotaFiscalServicoGateway servicoGateway, IUsuario usuario) throws RemoteException, GenericException, NotaFiscalGatewayException;

	/**
	 * Se for necessário o envio dos arquivos da nota para o storage (nuvem), por exemplo,
	 * devemos enviar equanto usamos o gateway PlugNotas
	 * @param nota
	 * @throws RemoteException 
	 * @throws GenericException 
	 */
	public abstract void enviarArquivoStorageGateway(NotaFiscal nota, NotaFiscalServicoGateway servicoGateway, IUsuario usuario, Transaction trxAux) throws RemoteException, GenericException;

	/**
	 * Em certos casos este método deve ser usado apenas para atualizar o banco de dados classes, e não deverá realizar o cancelamento da nota no gateway.
	 * OBS -> deverá ser chamado depois do cancelamento da nota no gateway. 
	 * @param nota
	 * @param motivoCancelamento
	 * @param cancelarNoGateway
	 * @throws RemoteException 
	 * @throws GenericException 
	 * @throws NotaFiscalGatewayException 
	 */
	public abstract void cancelamentoManual(NotaFiscal nota, String motivoCancelamento, boolean cancelarNoGateway, Usuario usuario) throws RemoteException, GenericException, NotaFiscalGatewayException;

	/**
	 * Nos casos em que o gateway não possuir um método para que possamos cancelar uma nota fiscal na sefaz mas podemos apenas descartar (tirar de processamento) do gateway.
	 * @throws NotaFiscalGatewayException 
	 */
	public default void descartarNota() throws NotaFiscalGatewayException {
	}

	/**
	 * No-argument default that does nothing unless overridden. It is separate from the downloadXML
	 * overload below, which every implementation must provide and which returns the file.
	 */
	public default void downloadXML() throws NotaFiscalGatewayException {
	}

	/**
	 * Returns the note's PDF as an RMIFile. Gateway failures, persistence errors and remote errors
	 * each surface as their own exception type.
	 */
	public abstract RMIFile downloadPDF(NotaFiscal notaFiscalVO, NotaFiscalServicoGateway servicoGateway, final Usuario usuario) throws NotaFiscalGatewayException, GenericException, RemoteException;

	/**
	 * Returns the note's XML as an RMIFile. This is the overload implementations must provide,
	 * unlike the no-argument default above.
	 */
	public abstract RMIFile downloadXML(NotaFiscal notaFiscalVO, NotaFiscalServicoGateway servicoGateway, final Usuario usuario) throws NotaFiscalGatewayException, GenericException, RemoteException;

}
