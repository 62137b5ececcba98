package financeiro.manager.impl.nfse;

import base.persistencia.tables.basicos.Status;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;
import financeiro.manager.nfse.NotaFiscalGuiaRetencaoManager;
import financeiro.manager.nfse.NotaFiscalManager;
import financeiro.nfse.ManagerSaasService;
import financeiro.nfse.ManagerSaasServiceV2;
import financeiro.nfse.impl.ManagerSaasAuthenticationException;
import financeiro.nfse.saas.beans.NFSeConsulta;
import financeiro.nfse.util.NotaFiscalUtil;
import financeiro.persistencia.tables.nsfe.NotaFiscal;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresa;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresaSerie;
import financeiro.persistencia.tables.nsfe.NotaFiscalGuiaRetencao;
import financeiro.persistencia.tables.nsfe.NotaFiscalLote;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class NotaFiscalManagerImpl extends ObjectManagerImpl implements NotaFiscalManager
{
  /**
   * Resolved once per instance from the server cache.
   */
  private NotaFiscalGuiaRetencaoManager notaFiscalGuiaRetencaoManager = (NotaFiscalGuiaRetencaoManager) ObjectManagerServerCache.getInstance().getInstance(NotaFiscalGuiaRetencaoManager.class);

  @Override
  public LinkedList<String> geraTx2Lote(NotaFiscalLote lote, Usuario usuario) throws RemoteException, GenericException
  {
    // Must run first: the steps below read the first and last note and each note's id and status,
    // so an empty list or null entries would fail there.
    validarLote(lote);

    NotaFiscalEmpresa empresa = new NotaFiscalEmpresa();
    try
    {
      // The company is taken from the first note only, so every note in the batch is treated as
      // belonging to that company.
      empresa.setIdNotaFiscalEmpresa(lote.getNotas().get(0).getIdNotaFiscalEmpresa());
      empresa = (NotaFiscalEmpresa) super.findByOnlyPrimaryKey(empresa, usuario);
    }
    catch (Exception e)
    {
      // A lookup failure is only printed; it then hits the null check below and is reported as a
      // missing company.
      e.printStackTrace();
    }

    if (empresa == null || empresa.getIdNotaFiscalEmpresa() == null)
    {
      throw new GenericException("Nenhuma Empresa da NFS-e informada.");
    }

    if (empresa.getIdNotaFiscalServicoGateway() == null)
    {
      throw new GenericException("Não foi encontrado nenhum gateway configurado para a empresa.");
    }

    NotaFiscalServicoGateway configGateway = new NotaFiscalServicoGateway();
    configGateway.setIdNotaFiscalServicoGateway(empresa.getIdNotaFiscalServicoGateway());
    configGateway = (NotaFiscalServicoGateway) findByOnlyPrimaryKey(configGateway, usuario);

    if (configGateway == null || configGateway.getIdNotaFiscalServicoGateway() == null)
    {
      throw new GenericException("Não foi encontrado nenhum gateway configurado para a empresa.");
    }

    NotaFiscalEmpresaSerie serie = new NotaFiscalEmpresaSerie();
    try
    {
      serie.setStatus(Status.ATIVO);
      serie.setIdNotaFiscalEmpresa(empresa.getIdNotaFiscalEmpresa());
      // Looks up the company's series with status ATIVO; if none comes back, the batch is refused
      // below.
      serie = (NotaFiscalEmpresaSerie) super.findByPrimaryKey(serie, usuario);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    if (serie == null || serie.getIdNotaFiscalEmpresaSerie() == null)
    {
      throw new GenericException("Nenhuma série Rps encontrada para Empresa da NFS-e informada.");
    }

    // The lines go out in this order: header, then INCLUIR and the batch fields, then SALVAR, then
    // the RPS lines appended after it.
    LinkedList<String> linhas = new LinkedList<>();
    linhas.add("formato=tx2");
    linhas.add("cnpj=" + StringUtil.retiraFormatacao(empresa.getCnpj()));
    linhas.add("grupo=" + configGateway.getSaasGrupo());
    // A filled alternative city description takes precedence; otherwise get_cidade() must be
    // non-null, as both are uppercased.
    linhas.add("NomeCidade=" + (!Validate.isNullOrEmpty(empresa.getDescricaoCidadeAlternativa()) ? empresa.getDescricaoCidadeAlternativa().toUpperCase() : empresa.get_cidade().toUpperCase()));
    linhas.add("padrao=TecnoNFSe");
    linhas.add("INCLUIR");
    linhas.add("IdLote=");
    // With no batch number the key is still written, with an empty value.
    if (Validate.isNullOrEmpty(lote.getNumeroLote()))
    {
      linhas.add("NumeroLote=");
    }
    else
    {
      linhas.add("NumeroLote=" + lote.getNumeroLote());
    }
    linhas.add("RazaoSocialRemetente=" + StringUtil.removeAcentos(empresa.getNomeComercial()));
    linhas.add("CpfCnpjRemetente=" + StringUtil.retiraFormatacao(empresa.getCnpj()));
    linhas.add("RazaoSocialRemetente=" + StringUtil.retiraFormatacao(StringUtil.removeAcentos(empresa.getNomeComercial())));
    // A flag of 1 sends the municipal registration exactly as stored; any other value, null
    // included, strips its formatting.
    if (Validate.eq(empresa.getNaoFormatarInscricaoMunicipal(), 1))
    {
      linhas.add("InscricaoMunicipalRemetente=" + empresa.getInscricaoMunicipal());
    }
    else
    {
      linhas.add("InscricaoMunicipalRemetente=" + StringUtil.retiraFormatacao(empresa.getInscricaoMunicipal()));
    }
    linhas.add("CodigoCidadeRemetente=" + empresa.get_codigoIbge());
    linhas.add("ValorTotalServicos=" + NotaFiscalUtil.formataValorNfse(lote.getValorTotalServicos()));
    linhas.add("ValorTotalDeducoes=" + NotaFiscalUtil.formataValorNfse(lote.getValorTotalDeducoes()));
    linhas.add("ValorTotalBaseCalculo=" + NotaFiscalUtil.formataValorNfse(lote.getValorTotalBaseCalculo()));
    // One RPS per note; a batch of 3 notes gives QuantidadeRps=3.
    linhas.add("QuantidadeRps=" + lote.getNotas().size());
    linhas.add("Transacao=true");
    // Versao is left out only when the flag equals 1.
    if (!Validate.eq(empresa.getNaoIncluirVersao(), 1))
    {
      linhas.add("Versao=" + empresa.getVersao());
    }
    linhas.add("MetodoEnvio=WS");
    // A new formatter per call, since SimpleDateFormat is not thread-safe.
    SimpleDateFormat sdff = new SimpleDateFormat("yyyy-MM-dd");
    // The date range comes from the first and last notes in list order, not from the min and max.
    // It spans the batch only if the notes are sorted by competence date.
    linhas.add("DataInicio=" + sdff.format(lote.getNotas().get(0).getDataCompetencia()));
    linhas.add("DataFim=" + sdff.format(lote.getNotas().get(lote.getNotas().size() - 1).getDataCompetencia()));
    linhas.add("SALVAR");

    linhas.addAll(adicionarRpsLote(empresa, lote, serie, usuario));
    return linhas;
  }

  private void validarLote(NotaFiscalLote lote) throws GenericException, RemoteException
  {
    if (lote.getNotas() == null || lote.getNotas().isEmpty())
    {
      throw new GenericException("Nenhuma nota fiscal informada.");
    }

    // Rejects null entries and notes that have no id.
    if (lote.getNotas().stream().anyMatch(nota -> nota == null || nota.getIdNotaFiscal() == null))
    {
      throw new GenericException("Existe(m) nota(s) inválida(s) no lote.");
    }

    if (lote.getNotas().stream().anyMatch(nota -> Validate.isNullOrEmpty(nota.getNfseStatus())))
    {
      throw new GenericException("Existe(m) nota(s) que não tem um status.");
    }

  }

  /**
   * Builds the RPS lines one note at a time, in batch order. A note whose retention guide is found
   * active uses the guide variant; all other notes use the plain one.
   */
  private List<String> adicionarRpsLote(NotaFiscalEmpresa empresa, NotaFiscalLote lote, NotaFiscalEmpresaSerie serie, Usuario usuario) throws RemoteException, GenericException
  {
    List<String> linhas = new LinkedList<>();
    SimpleDateFormat sdff = new SimpleDateFormat("yyyy-MM-dd");

    for (NotaFiscal nf : lote.getNotas())
    {
      NotaFiscalGuiaRetencao guia = null;
      if (nf.getIdNotaFiscalGuiaRetencao() != null)
      {
        guia = notaFiscalGuiaRetencaoManager.findGuiaRetencaoAtivaById(nf.getIdNotaFiscalGuiaRetencao(), null);
      }

      if (guia != null)
      {
        incluirRpsComGuiaRetencao(nf, guia, empresa, linhas, sdff, serie);
      }
      else
      {
        incluirRps(nf, usuario, empresa, linhas, sdff, serie);
      }
    }

    return linhas;
  }

  /**
   * Fetches the newest AUTHORIZED or CANCELLED record for the provider CNPJ. Sorting by Handle
   * descending with a limit of 1 keeps only the highest handle.
   */
  protected NFSeConsulta findUltimoRpsEmitido(NotaFiscal nota, Usuario usuario, ManagerSaasService manager) throws RemoteException, GenericException
  {
    String response = null;
    try
    {
      Map<String, Object> parameters = new HashMap<>(0);

      NotaFiscalEmpresa emp = new NotaFiscalEmpresa();
      emp.setIdNotaFiscalEmpresa(nota.getIdNotaFiscalEmpresa());
      emp = (NotaFiscalEmpresa) findByOnlyPrimaryKey(emp, usuario);

      if (emp == null || emp.getIdNotaFiscalServicoGateway() == null)
      {
        throw new GenericException("Não foi encontrado nenhum gateway configurado para a empresa.");
      }

      NotaFiscalServicoGateway configGateway = new NotaFiscalServicoGateway();
      configGateway.setIdNotaFiscalServicoGateway(emp.getIdNotaFiscalServicoGateway());
      configGateway = (NotaFiscalServicoGateway) findByOnlyPrimaryKey(configGateway, usuario);

      if (configGateway == null || configGateway.getIdNotaFiscalServicoGateway() == null)
      {
        throw new GenericException("Não foi encontrado nenhum gateway configurado para a empresa.");
      }

      parameters.put("CNPJ", StringUtil.retiraFormatacao(nota.get_cnpjPrestador()));
      parameters.put("grupo", configGateway.getSaasGrupo());
      // This field list must stay identical to the column list passed to csvToObject below,
      // because columns are matched by position.
      parameters.put("Campos", "idintegracao,handle,situacao,nrps,nlote,nprotocolo,email,serie,tipo,serieprestacao,dtemissao,dtautorizacao,dtcancelamento,motivo,nnota");
      parameters.put("Ordem", "Handle desc");
      parameters.put("Limite", "1");
      String filtro = " cnpj=" + StringUtil.retiraFormatacao(nota.get_cnpjPrestador()) + " and (situacao=AUTORIZADA or situacao=CANCELADA) ";
      parameters.put("Filtro", filtro);
      parameters.put("Visao", "TspdNFSe");

      response = manager.consulta(nota, configGateway, parameters, usuario);

      System.out.println("RESPONSE TECNOSPEED: " + response);

      NFSeConsulta nf = (NFSeConsulta) StringUtil.csvToObject(response, ",", "idintegracao,handle,situacao,nrps,nlote,nprotocolo,email,serie,tipo,serieprestacao,dtemissao,dtautorizacao,dtcancelamento,motivo,nnota", NFSeConsulta.class);

      System.out.println("retorno obj: " + nf);

      return nf;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new GenericException(e);
    }
  }

  /**
   * Fetches one record matching the note's CNPJ, batch number and RPS number, again keeping the
   * highest handle.
   */
  protected NFSeConsulta findByLoteNumeroRPS(NotaFiscal nota, NotaFiscalServicoGateway config, Usuario usuario, ManagerSaasService manager) throws RemoteException, GenericException
  {
    String response = null;
    try
    {
      Map<String, Object> parameters = new HashMap<>(0);
      parameters.put("CNPJ", StringUtil.retiraFormatacao(nota.get_cnpjPrestador()));
      parameters.put("grupo", config.getSaasGrupo());
      parameters.put("Campos", "idintegracao,handle,situacao,nrps,nlote,nprotocolo,email,serie,tipo,serieprestacao,dtemissao,dtautorizacao,dtcancelamento,motivo,nnota");
      parameters.put("Ordem", "Handle desc");
      parameters.put("Limite", "1");
      String filtro = " cnpj=" + StringUtil.retiraFormatacao(nota.get_cnpjPrestador()) + " and nlote=" + nota.getLote() + " and nrps=" + nota.getNumeroRps() + " ";
      parameters.put("Filtro", filtro);
      parameters.put("Visao", "TspdNFSe");

      response = manager.consulta(nota, config, parameters, usuario);

      System.out.println("RESPONSE TECNOSPEED: " + response);

      NFSeConsulta nf = (NFSeConsulta) StringUtil.csvToObject(response, ",", "idintegracao,handle,situacao,nrps,nlote,nprotocolo,email,serie,tipo,serieprestacao,dtemissao,dtautorizacao,dtcancelamento,motivo,nnota", NFSeConsulta.class);

      System.out.println("retorno obj: " + nf);

      return nf;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new GenericException(e);
    }
  }

  /**
   * idintegracao is matched against the note id. Unlike the other lookups, no Limite is sent.
   */
  protected NFSeConsulta findByIdIntegracao(NotaFiscal nota, NotaFiscalServicoGateway config, NotaFiscalEmpresa empresa, Usuario usuario, ManagerSaasService manager) throws RemoteException, GenericException
  {
    String response = null;
    try
    {
      Map<String, Object> parameters = new HashMap<>(0);
      parameters.put("CNPJ", StringUtil.retiraFormatacao(nota.get_cnpjPrestador()));
      parameters.put("grupo", config.getSaasGrupo());
      parameters.put("Campos", "idintegracao,handle,situacao,nrps,nlote,nprotocolo,email,serie,tipo,serieprestacao,dtemissao,dtautorizacao,dtcancelamento,motivo,nnota");
      parameters.put("Ordem", "Handle desc");
      String filtro = " cnpj=" + StringUtil.retiraFormatacao(nota.get_cnpjPrestador()) + " AND idintegracao=" + nota.getIdNotaFiscal();
      parameters.put("Filtro", filtro);
      parameters.put("Visao", "TspdNFSe");

      System.out.println(NotaFiscalManagerImpl.class.getSimpleName() + ".findByIdIntegracao() " + nota.getIdNotaFiscal() + " status: " + nota.getNfseStatus() + " filtros: " + parameters);
      response = manager.consulta(nota, config, parameters, usuario);

      System.out.println("RESPONSE TECNOSPEED: " + response);

      NFSeConsulta nf = (NFSeConsulta) StringUtil.csvToObject(response, ",", "idintegracao,handle,situacao,nrps,nlote,nprotocolo,email,serie,tipo,serieprestacao,dtemissao,dtautorizacao,dtcancelamento,motivo,nnota", NFSeConsulta.class);

      System.out.println("retorno obj: " + nf);

      return nf;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      response = e.getLocalizedMessage();
      throw new GenericException(e);
    }
  }

  /**
   * Returns an empty list without calling the gateway when the batch has no number.
   */
  protected List<NFSeConsulta> findByLote(NotaFiscalLote lote, NotaFiscalServicoGateway config, NotaFiscalEmpresa empresa, Usuario usuario, ManagerSaasServiceV2 manager) throws RemoteException, GenericException, ManagerSaasAuthenticationException
  {
    List<NFSeConsulta> notas = new ArrayList<>();

    String response = null;

    if (lote.getNumeroLote() == null)
    {
      return notas;
    }

    try
    {
      Map<String, Object> parameters = new HashMap<>(0);
      parameters.put("CNPJ", StringUtil.retiraFormatacao(empresa.getCnpj()));
      parameters.put("Grupo", config.getSaasGrupo());
      parameters.put("grupo", config.getSaasGrupo());
      parameters.put("Campos", "idintegracao,handle,situacao,nrps,nlote,nprotocolo,email,serie,tipo,serieprestacao,dtemissao,dtautorizacao,dtcancelamento,motivo,nnota");
      parameters.put("Ordem", "Handle desc");
      String filtro = " cnpj=" + StringUtil.retiraFormatacao(lote.get_cnpj()) + " AND nlote=" + lote.getNumeroLote();
      parameters.put("Filtro", filtro);
      parameters.put("Visao", "TspdNFSe");

      response = manager.consultaLote(empresa, config, parameters, usuario);

      System.out.println("RESPONSE TECNOSPEED: " + response);
      notas = handleRetornoLoteNFSE(response, "\n", "idintegracao,handle,situacao,nrps,nlote,nprotocolo,email,serie,tipo,serieprestacao,dtemissao,dtautorizacao,dtcancelamento,motivo,nnota");
      return notas;
    }
    catch (ManagerSaasAuthenticationException msae)
    {
      throw msae;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      response = e.getLocalizedMessage();
      throw new GenericException(e);
    }
  }

  /**
   * Parses one record per line. A "NENHUM REGISTRO ENCONTRADO" reply, matched case-insensitively,
   * gives an empty list.
   */
  private List<NFSeConsulta> handleRetornoLoteNFSE(String response, String delimiter, String colunas)
  {
    List<NFSeConsulta> notas = new ArrayList<>();
    if (response.toUpperCase().contains("NENHUM REGISTRO ENCONTRADO"))
    {
      return notas;
    }

    // String.split drops trailing empty strings, so a final line break does not add an empty
    // record.
    String[] responses = response.split(delimiter);
    for (String res : responses)
    {
      NFSeConsulta nf = (NFSeConsulta) StringUtil.csvToObject(res, ",", colunas, NFSeConsulta.class);
      notas.add(nf);
    }

    return notas;
  }

  /**
   * Same lookup by CNPJ and idintegracao as findByIdIntegracao, but every call is also logged.
   */
  protected NFSeConsulta consulta(NotaFiscal nota, NotaFiscalServicoGateway config, Usuario usuario, ManagerSaasService manager) throws RemoteException, GenericException
  {
    String response = null;
    try
    {
      Map<String, Object> parameters = new HashMap<>(0);
      parameters.put("CNPJ", StringUtil.retiraFormatacao(nota.get_cnpjPrestador()));
      parameters.put("grupo", config.getSaasGrupo());
      parameters.put("Campos", "idintegracao,handle,situacao,nrps,nlote,nprotocolo,email,serie,tipo,serieprestacao,dtemissao,dtautorizacao,dtcancelamento,motivo,nnota");
      parameters.put("Ordem", "Handle desc");
      String filtro = " cnpj=" + StringUtil.retiraFormatacao(nota.get_cnpjPrestador()) + " ";
      filtro += " AND idintegracao=" + nota.getIdNotaFiscal() + " ";
      parameters.put("Filtro", filtro);
      parameters.put("Visao", "TspdNFSe");

      response = manager.consulta(nota, config, parameters, usuario);

      System.out.println("RESPONSE TECNOSPEED: " + response);

      NFSeConsulta nf = (NFSeConsulta) StringUtil.csvToObject(response, ",", "idintegracao,handle,situacao,nrps,nlote,nprotocolo,email,serie,tipo,serieprestacao,dtemissao,dtautorizacao,dtcancelamento,motivo,nnota", NFSeConsulta.class);

      System.out.println("retorno obj: " + nf);

      return nf;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      response = e.getLocalizedMessage();
      throw new GenericException(e);
    }
    finally
    {
      // Runs on success and on failure. After a failure the log holds the exception message
      // instead of the gateway response.
      registrarLog(nota, NotaFiscal.NFSE_AGUARDANDO_CONSULTA, "Consultou no Saas pela Nota Fiscal #" + nota.getIdNotaFiscal(), response, null, nota.getNfseStatus(), usuario, null);
    }
  }

}
